/*
 * Describes a special day by date, name and type, with an optional nullable description.
 */
package com.taltalia.app.data.model

data class SpecialDay(
    val date: String = "",
    val name: String = "",
    val type: String = "",
    val description: String? = null,
)
