/*
 * Carries a new reminder's date, type, title and memorial id, with enabled defaulting to true.
 */
package com.taltalia.app.data.model

data class ReminderWrite(
    val date: String,
    val type: String,
    val title: String,
    val enabled: Boolean = true,
    val memorialId: String,
)
