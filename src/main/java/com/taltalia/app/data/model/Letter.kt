/*
 * Letter that may be sealed, with scheduled open time and optional memorial.
 */
package com.taltalia.app.data.model

data class Letter(
    val id: String,
    val title: String? = null,
    val content: String? = null,
    val isSealed: Boolean = false,
    val scheduledOpenAt: String? = null,
    val createdAt: String = "",
    val memorial: MemorialBrief? = null,
    val canOpen: Boolean = false,
    val openedAt: String? = null,
)
