/*
 * Describes a photo by id and URL, with a caption that may be null.
 */
package com.taltalia.app.data.model

data class Photo(
    val id: String,
    val url: String,
    val caption: String? = null,
)
