package com.taltalia.app.data.model

/**
 * isAnonymous is nullable here, so readers must handle null as well as true and false.
 * senderNickname is null when the server names no sender.
 */
data class MessageItem(
    val id: String,
    val content: String,
    val createdAt: String,
    val isAnonymous: Boolean? = false,
    val senderNickname: String? = null,
)
