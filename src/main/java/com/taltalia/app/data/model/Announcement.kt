/*
 * Announcement keyed by id; title, content and type are optional.
 */
package com.taltalia.app.data.model

data class Announcement(
    val id: String,
    val title: String? = null,
    val content: String? = null,
    val type: String? = null,
)
