/*
 * Per-kind totals for a memorial; each is nullable but starts at zero.
 */
package com.taltalia.app.data.model

data class MemorialCounts(
    val photos: Int? = 0,
    val rituals: Int? = 0,
    val messages: Int? = 0,
    val letters: Int? = 0,
)
