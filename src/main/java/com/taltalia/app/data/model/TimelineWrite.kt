/*
 * Carries the date, title and optional content for writing a timeline entry, without an id.
 */
package com.taltalia.app.data.model

data class TimelineWrite(
    val date: String,
    val title: String,
    val content: String? = null
)
