/*
 * Holds message content with a non-nullable anonymity flag that defaults to false.
 */
package com.taltalia.app.data.model

data class MessageWrite(
    val content: String,
    val isAnonymous: Boolean = false,
)
