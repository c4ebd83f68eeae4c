/*
 * Holds one memorial with its profile text, nested photos, timeline, members and per-kind counts;
 * every field except id has a default.
 */
package com.taltalia.app.data.model

/**
 * Visibility is "private" when not supplied, though the type still allows null.
 */
data class Memorial(
    val id: String,
    val title: String = "",
    val name: String = "",
    val birthDate: String? = null,
    val deathDate: String? = null,
    val relationship: String? = null,
    val biography: String? = null,
    val hometown: String? = null,
    val coverImage: String? = null,
    val visibility: String? = "private",
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val photos: List<Photo>? = null,
    val timeline: List<TimelineEvent>? = null,
    val members: List<Member>? = null,
    val _count: MemorialCounts? = null,
)
