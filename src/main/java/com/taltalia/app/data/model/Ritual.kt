/*
 * Holds one ritual's id, type, creation time and an optional message.
 */
package com.taltalia.app.data.model

data class Ritual(
    val id: String,
    val type: String,
    val message: String? = null,
    val createdAt: String,
)
