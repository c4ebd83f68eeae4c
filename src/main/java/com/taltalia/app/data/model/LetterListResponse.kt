/*
 * Wraps a list of Letter values, defaulting to an empty list.
 */
package com.taltalia.app.data.model

data class LetterListResponse(
    val letters: List<Letter> = emptyList()
)
