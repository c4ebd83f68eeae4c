/*
 * Holds a photo URL and an optional caption, with no id unlike Photo.
 */
package com.taltalia.app.data.model

data class PhotoWrite(
    val url: String,
    val caption: String? = null,
)
