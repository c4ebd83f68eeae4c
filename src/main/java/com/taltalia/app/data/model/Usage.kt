/*
 * Holds counts of memorials, letters and todayRituals, each defaulting to zero when not supplied.
 */
package com.taltalia.app.data.model

data class Usage(
    val memorials: Int = 0,
    val letters: Int = 0,
    val todayRituals: Int = 0
)
