/*
 * Holds four integer counts, for flower, candle, incense and fruit, each defaulting to zero.
 */
package com.taltalia.app.data.model

data class RitualStats(
    val flower: Int = 0,
    val candle: Int = 0,
    val incense: Int = 0,
    val fruit: Int = 0,
)
