/*
 * Wraps a list of memorials that is empty, not null, when not supplied.
 */
package com.taltalia.app.data.model

data class MemorialListResponse(
    val memorials: List<Memorial> = emptyList(),
)
