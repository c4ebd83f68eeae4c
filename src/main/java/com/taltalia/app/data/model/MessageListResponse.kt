/*
 * Wraps a list of messages that is empty when the argument is omitted.
 */
package com.taltalia.app.data.model

data class MessageListResponse(
    val messages: List<MessageItem> = emptyList(),
)
