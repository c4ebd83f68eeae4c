/*
 * Carries a memorial's id, with title and name defaulting to empty.
 */
package com.taltalia.app.data.model

data class MemorialBrief(
    val id: String,
    val title: String = "",
    val name: String = "",
)
