package com.taltalia.app.data.model

/**
 * isAnonymous is nullable here, so readers must handle null as well as true and false.
 */
data class MessageItem(
    val id: String,
    val content: String,
    val createdAt: String,
    val isAnonymous: Boolean? = false,
)
