/*
 * Pairs a ritual list, empty by default, with optional per-type stats.
 */
package com.taltalia.app.data.model

data class RitualListResponse(
    val rituals: List<Ritual> = emptyList(),
    val stats: RitualStats? = null,
)
