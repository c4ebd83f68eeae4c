/*
 * Holds one timeline entry; every field has a default, and content defaults to null.
 */
package com.taltalia.app.data.model

data class TimelineEvent(
    val id: String = "",
    val date: String = "",
    val title: String = "",
    val content: String? = null
)
