/*
 * Shows a full-screen overlay after a ritual offering, with an animated backdrop picked by type,
 * an icon and a message, then fades out and calls back. RitualOverlay runs the whole timeline from
 * one LaunchedEffect. It sets visible true, so alpha fades in over 600 ms, clears it after 3200
 * ms, and calls onDone 600 ms later. A tap only starts the fade early, because the effect's timers
 * keep running and it alone calls onDone. Each backdrop runs its own infinite transitions, and
 * every particle's parameters come from its index or an index-seeded Random, so the layout is the
 * same on every run.
 */
package com.taltalia.app.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.random.Random

/**
 * Every field defaults from index, so PetalSpec(it) is the only constructor use needed. For
 * example, index 10 gives duration 4600, drift -70, delayMs 700, size 14, the second emoji and
 * startFrac 0.11. startFrac cycles through 0 to 0.88, so no petal starts at the right edge.
 */
private data class PetalSpec(
    val index: Int,
    val duration: Int = 3400 + index * 120,
    val drift: Float = -160f + index * 9f,
    val delayMs: Long = index * 70L,
    val size: Int = 14 + (index % 5) * 2,
    val emoji: String = listOf("🌸", "🌺", "💮")[index % 3],
    val startFrac: Float = (index % 9) * 0.11f,
)

/**
 * Keys match the types that ritualSuccessMessage and RitualOverlay branch on.
 */
val RitualIcons = mapOf(
    "flower" to "🌸",
    "candle" to "🕯️",
    "incense" to "🪔",
    "fruit" to "🍎",
)

/**
 * Any type not in the map, including an empty one, gets the fallback symbol instead of null.
 */
fun ritualIcon(type: String): String = RitualIcons[type] ?: "✧"

fun ritualSuccessMessage(type: String, name: String): String {
    // Blank or whitespace-only names are replaced, so the message never shows an empty slot.
    val n = name.ifBlank { "TA" }
    // Unknown types get a generic line that leaves out the name.
    return when (type) {
        "flower" -> "一束花送到了，${n}一定收到了"
        "candle" -> "灯已点亮，${n}那边亮堂堂的"
        "incense" -> "香已燃起，心意${n}收到了"
        "fruit" -> "果已供上，${n}尝到了"
        else -> "这份心意，已安放。"
    }
}

@Composable
fun RitualOverlay(type: String, name: String, onDone: () -> Unit) {
    // visible drives the fade target, and exiting stays true once set, so the tap handler cannot
    // fire twice.
    var visible by remember { mutableStateOf(false) }
    var exiting by remember { mutableStateOf(false) }

    // The Unit key makes the timeline start once when the overlay enters composition; later
    // changes to type or name do not restart it.
    LaunchedEffect(Unit) {
        visible = true
        // Total on-screen time is 3200 ms plus the 600 ms fade; onDone waits for the fade so the
        // caller removes the overlay only once it is invisible.
        delay(3200)
        exiting = true
        visible = false
        delay(600)
        onDone()
    }

    // Both the fade-in and the fade-out use the same 600 ms tween, matching the final delay in the
    // effect.
    val alpha by animateFloatAsState(
        targetValue = if (visible) 1f else 0f,
        animationSpec = tween(600),
        label = "ritual-alpha",
    )

    Box(
        modifier = Modifier
            .fillMaxSize()
            .alpha(alpha)
            .clickable(enabled = visible && !exiting) {
                // Starts the fade-out early; the effect will later set the same values again,
                // which leaves them unchanged.
                exiting = true
                visible = false
            },
        contentAlignment = Alignment.Center,
    ) {
        // The else branch covers "fruit" and every unknown type.
        when (type) {
            "flower" -> FlowerRainBackdrop()
            "candle" -> CandleLightBackdrop()
            "incense" -> IncenseSmokeBackdrop()
            else -> FruitBlessingBackdrop()
        }

        Column(
            modifier = Modifier.padding(40.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(ritualIcon(type), fontSize = 56.sp)
            Spacer(Modifier.height(12.dp))
            Text(
                ritualSuccessMessage(type, name),
                color = Color.White,
                fontSize = 17.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/** 花瓣飘落 */
@Composable
private fun FlowerRainBackdrop() {
    Box(
        Modifier
            .fillMaxSize()
            .background(
                Brush.radialGradient(
                    listOf(
                        Color(0x26FF80AB),
                        Color(0x14FF80AB),
                        Color(0x4D000000),
                    )
                )
            )
    ) {
        // Remembered so the 36 specs are built once and each petal keeps its index-derived
        // parameters across recompositions.
        val petals = remember { List(36) { PetalSpec(it) } }
        petals.forEach { spec -> FallingPetal(spec) }
    }
}

@Composable
private fun FallingPetal(spec: PetalSpec) {
    val density = LocalDensity.current
    val config = LocalConfiguration.current
    // The screen size is converted to pixels because the offset lambda below works in pixels.
    val screenW = with(density) { config.screenWidthDp.dp.toPx() }
    val screenH = with(density) { config.screenHeightDp.dp.toPx() }
    val transition = rememberInfiniteTransition(label = "petal-${spec.index}")
    // fall runs 0 to 1 linearly and restarts, and the per-petal delay staggers the petals so they
    // do not fall in step.
    val fall by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            tween(spec.duration, delayMillis = spec.delayMs.toInt(), easing = LinearEasing),
            RepeatMode.Restart,
        ),
        label = "fall",
    )
    // sway reverses between -1 and 1 with a period that grows with index, so neighbouring petals
    // swing out of phase.
    val sway by transition.animateFloat(
        initialValue = -1f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            tween(900 + spec.index * 20, easing = LinearEasing),
            RepeatMode.Reverse,
        ),
        label = "sway",
    )

    Box(Modifier.fillMaxSize()) {
        Text(
            spec.emoji,
            fontSize = spec.size.sp,
            modifier = Modifier
                .align(Alignment.TopStart)
                .offset {
                    // At fall 0 the petal sits 40 dp above the top, and at fall 1 it sits 40 dp
                    // below the bottom, so it enters and leaves off-screen. x swings by drift
                    // around the start column, for example 0.11 × width ± 70 px for index 10.
                    IntOffset(
                        x = (spec.startFrac * screenW + spec.drift * sway).roundToInt(),
                        y = (fall * (screenH + with(density) { 80.dp.toPx() }) - with(density) { 40.dp.toPx() }).roundToInt(),
                    )
                }
                .rotate(fall * 360f)
                .alpha((1f - fall).coerceIn(0.15f, 1f)),
        )
    }
}

/** 蜡烛光晕 */
@Composable
private fun CandleLightBackdrop() {
    // glow pulses between 1 and 1.25 every 1500 ms, and spin turns a full circle every 20 s.
    val pulse = rememberInfiniteTransition(label = "candle")
    val glow by pulse.animateFloat(
        initialValue = 1f,
        targetValue = 1.25f,
        animationSpec = infiniteRepeatable(tween(1500), RepeatMode.Reverse),
        label = "pulse",
    )
    val spin by pulse.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(20_000, easing = LinearEasing)),
        label = "spin",
    )

    Box(
        Modifier
            .fillMaxSize()
            .background(
                Brush.radialGradient(
                    listOf(
                        Color(0x40FF9800),
                        Color(0x1AC2A96E),
                        Color(0x66000000),
                    ),
                    radius = 900f,
                )
            ),
        contentAlignment = Alignment.Center,
    ) {
        // 旋转的光线
        repeat(12) { index ->
            Box(
                Modifier
                    .size(width = if (index % 2 == 0) 3.dp else 1.5.dp, height = 280.dp)
                    .rotate(spin + index * 30f)
                    .background(
                        Brush.verticalGradient(
                            listOf(Color.Transparent, Color(0x80FF9800), Color.Transparent),
                        )
                    )
            )
        }
        // The halo follows glow, growing from 200 to 250 dp.
        Box(
            Modifier
                .size((200 * glow).dp)
                .background(Color(0x33FF9800), CircleShape)
        )
        // The sparks are drawn before the emoji, so the candle stays on top.
        RisingSparks()
        // glow × 0.85 keeps the candle's scale between 0.85 and about 1.06.
        Text("🕯️", fontSize = 72.sp, modifier = Modifier.scale(glow * 0.85f))
    }
}

@Composable
private fun RisingSparks() {
    // The list is fixed, so each loop pass keeps the same call position and its own remembered
    // transition.
    val sparks = remember { List(22) { it } }
    sparks.forEach { index ->
        val rise by rememberInfiniteTransition(label = "spark-$index").animateFloat(
            initialValue = 0f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(
                tween(2000 + index * 80, delayMillis = index * 70, easing = LinearEasing),
                RepeatMode.Restart,
            ),
            label = "up",
        )
        // Seeding with the index gives each spark a fixed horizontal offset in pixels between -90
        // and 89.
        val drift = remember(index) { Random(index + 40).nextInt(-90, 90) }
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Box(
                Modifier
                    .offset {
                        // The spark climbs 420 px from centre and fades from 0.9 to 0 as rise
                        // reaches 1.
                        IntOffset(
                            x = drift,
                            y = (-rise * 420).roundToInt(),
                        )
                    }
                    .size((4 + index % 5).dp)
                    .alpha((1f - rise) * 0.9f)
                    .background(Color(0xFFFFE082), CircleShape)
            )
        }
    }
}

/** 香烟缭绕 */
@Composable
private fun IncenseSmokeBackdrop() {
    Box(
        Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(
                        Color(0x80000000),
                        Color(0x4D4C4059),
                        Color(0x66000000),
                    )
                )
            ),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // Fourteen wisps, each with its own transition so durations and delays differ by index.
        val wisps = remember { List(14) { it } }
        wisps.forEach { index ->
            val rise by rememberInfiniteTransition(label = "wisp-$index").animateFloat(
                initialValue = 0f,
                targetValue = 1f,
                animationSpec = infiniteRepeatable(
                    tween(3200 + index * 90, delayMillis = index * 110, easing = LinearEasing),
                    RepeatMode.Restart,
                ),
                label = "smoke",
            )
            // The offset is multiplied by rise below, so each wisp leaves from the same column and
            // spreads sideways as it climbs.
            val drift = remember(index) { Random(index + 2).nextInt(-50, 50) }
            Box(
                Modifier
                    .offset {
                        // The wisp rises up to 520 px above the bottom centre. Its alpha peaks at
                        // 0.28 so the smoke stays faint.
                        IntOffset(
                            x = (drift * rise).roundToInt(),
                            y = (-rise * 520).roundToInt(),
                        )
                    }
                    .size(width = (40 + index * 4).dp, height = (24 + index * 2).dp)
                    .alpha((1f - rise) * 0.28f)
                    .background(Color(0xB3FFFFFF), CircleShape)
            )
        }
        // The bottom padding lifts the lamp so the wisps appear to leave from it rather than from
        // the screen edge.
        Text(
            "🪔",
            fontSize = 60.sp,
            modifier = Modifier.padding(bottom = 180.dp),
        )
    }
}

/** 果盘供奉 — 光晕脉冲 */
@Composable
private fun FruitBlessingBackdrop() {
    // spin turns a full circle every 25 s, and ring pulses from 1 to 1.12 every 2 s.
    val transition = rememberInfiniteTransition(label = "fruit")
    val spin by transition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(25_000, easing = LinearEasing)),
        label = "spin",
    )
    val ring by transition.animateFloat(
        initialValue = 1f,
        targetValue = 1.12f,
        animationSpec = infiniteRepeatable(tween(2000), RepeatMode.Reverse),
        label = "ring",
    )

    Box(
        Modifier
            .fillMaxSize()
            .background(
                Brush.radialGradient(
                    listOf(
                        Color(0x33D4BE73),
                        Color(0x14C2A96E),
                        Color(0x59000000),
                    )
                )
            ),
        contentAlignment = Alignment.Center,
    ) {
        // Eight rays spaced 45 degrees apart cover the full circle.
        repeat(8) { index ->
            Box(
                Modifier
                    .size(width = if (index % 2 == 0) 4.dp else 2.dp, height = 240.dp)
                    .rotate(spin + index * 45f)
                    .background(
                        Brush.verticalGradient(listOf(Color.Transparent, Color(0x59D4BE73), Color.Transparent))
                    )
            )
        }
        // The ring halo grows from 180 to about 201.6 dp.
        Box(
            Modifier
                .size((180 * ring).dp)
                .background(Color(0x33D4BE73), CircleShape)
                .align(Alignment.Center)
        )
        // Dots are drawn under the apple emoji, which comes last.
        BlessingDots()
        Text("🍎", fontSize = 64.sp)
    }
}

@Composable
private fun BlessingDots() {
    // Twenty-eight dots, each on its own restarting transition.
    val dots = remember { List(28) { it } }
    dots.forEach { index ->
        val orbit by rememberInfiniteTransition(label = "dot-$index").animateFloat(
            initialValue = 0f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(
                tween(2200 + index * 40, delayMillis = index * 50, easing = LinearEasing),
                RepeatMode.Restart,
            ),
            label = "out",
        )
        // 28 × 12.857142 is about 360, so the dots start evenly spaced around the centre.
        val angle = (index * 12.857142f)
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // radius grows from 40 to 220 as orbit goes from 0 to 1, while the angle turns up to
            // 80 degrees, so each dot spirals outward. For example, index 7 starts at 90 degrees,
            // and at orbit 0.5 it has radius 130 at 130 degrees.
            val radius = (40 + orbit * 180).dp.value
            // cos and sin need radians, and the offset converts the polar position to x and y
            // around the centre.
            val rad = Math.toRadians((angle + orbit * 80).toDouble())
            Box(
                Modifier
                    .offset {
                        IntOffset(
                            x = (cos(rad) * radius).roundToInt(),
                            y = (sin(rad) * radius).roundToInt(),
                        )
                    }
                    .size((3 + (index % 5)).dp)
                    .alpha((1f - orbit) * 0.9f)
                    .background(Color(0xFFD4BE73), CircleShape)
            )
        }
    }
}
