/*
 * Wraps exactly one Memorial, which must be given since it has no default.
 */
package com.taltalia.app.data.model

data class MemorialDetailResponse(
    val memorial: Memorial,
)
