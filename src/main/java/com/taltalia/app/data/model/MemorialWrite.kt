/*
 * Holds the fields describing a memorial; only title and name are required, the rest default to
 * null.
 */
package com.taltalia.app.data.model

/**
 * Visibility defaults to "private" when omitted.
 */
data class MemorialWrite(
    val title: String,
    val name: String,
    val relationship: String? = null,
    val birthDate: String? = null,
    val deathDate: String? = null,
    val biography: String? = null,
    val hometown: String? = null,
    val coverImage: String? = null,
    val visibility: String = "private",
)
