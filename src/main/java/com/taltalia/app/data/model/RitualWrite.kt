/*
 * Carries a ritual's type and optional message, with no id or creation time.
 */
package com.taltalia.app.data.model

data class RitualWrite(
    val type: String,
    val message: String? = null,
)
