/*
 * Holds an upload's url and filename, both nullable and null by default.
 */
package com.taltalia.app.data.model

data class UploadResponse(
    val url: String? = null,
    val filename: String? = null
)
