/*
 * Wraps a list of timeline entries, defaulting to an empty list when events are absent.
 */
package com.taltalia.app.data.model

data class TimelineListResponse(
    val events: List<TimelineEvent> = emptyList()
)
