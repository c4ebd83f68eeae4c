/*
 * Wraps a list of photos that is empty when the argument is omitted.
 */
package com.taltalia.app.data.model

data class PhotoListResponse(
    val photos: List<Photo> = emptyList(),
)
