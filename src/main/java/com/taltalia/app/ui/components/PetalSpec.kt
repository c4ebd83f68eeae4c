package com.taltalia.app.ui.components

import kotlin.random.Random

internal data class PetalSpec(val index: Int) {
    val emoji = listOf("🌸","🌺","💮","🌷")[index % 4]
    /**
     * Seeded by index, so each petal's values repeat identically across recompositions and runs.
     */
    val startFrac = Random(index * 17).nextFloat()
    val delayMs = (index * 60 + Random(index).nextInt(300)).toLong()
    val duration = Random(index + 3).nextInt(1500) + 2500
    val drift = Random(index + 9).nextInt(-80, 80)
    val size = Random(index + 5).nextInt(16) + 18
}
