/*
 * Holds one Letter with an optional message that defaults to null.
 */
package com.taltalia.app.data.model

data class LetterDetailResponse(
    val letter: Letter,
    val message: String? = null
)
