/*
 * Carries letter fields for writing; every field is nullable and defaults to null.
 */
package com.taltalia.app.data.model

data class LetterWrite(
    val title: String? = null,
    val content: String? = null,
    val memorialId: String? = null,
    val isSealed: Boolean? = null,
    val scheduledOpenAt: String? = null
)
