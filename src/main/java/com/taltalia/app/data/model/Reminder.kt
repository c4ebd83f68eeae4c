/*
 * Describes a dated, typed reminder, enabled by default and optionally linked to a MemorialBrief.
 */
package com.taltalia.app.data.model

data class Reminder(
    val id: String,
    val date: String,
    val type: String,
    val title: String,
    val enabled: Boolean = true,
    val memorial: MemorialBrief? = null,
)
