/*
 * Bundles a reminder list, empty by default, with an optional today value and special day.
 */
package com.taltalia.app.data.model

data class ReminderListResponse(
    val reminders: List<Reminder> = emptyList(),
    val today: String? = null,
    val specialDay: SpecialDay? = null,
)
