/*
 * Draws a centered splash of a flame emoji, a title glyph and a tagline on the themed background,
 * and plays one intro animation. A state flag flips once inside LaunchedEffect, and that drives
 * two float animations over 500 ms: the flame grows from 0.8 to full size and the tagline fades
 * from 0.5 to full opacity.
 */
package com.taltalia.app.ui.launch

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.ui.draw.scale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.taltalia.app.ui.theme.Bg
import com.taltalia.app.ui.theme.Ink
import com.taltalia.app.ui.theme.Mute

@Composable
fun LaunchScreen() {
    // Starts false so the first frame shows the reduced start values; the later flip gives
    // animateFloatAsState a new target to animate toward.
    var animating by remember { mutableStateOf(false) }

    // The Unit key runs this once when the screen enters composition, not on each recomposition.
    LaunchedEffect(Unit) {
        animating = true
    }

    val flameScale by animateFloatAsState(
        targetValue = if (animating) 1f else 0.8f,
        animationSpec = tween(500),
        label = "flame-scale"
    )
    val taglineAlpha by animateFloatAsState(
        targetValue = if (animating) 1f else 0.5f,
        animationSpec = tween(500),
        label = "tagline"
    )

    Box(
        modifier = Modifier.fillMaxSize().background(Bg),
        contentAlignment = Alignment.Center
    ) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                "🔥", fontSize = 48.sp,
                modifier = Modifier.scale(flameScale).alpha(if (!animating) 0.6f else 1f)
            )
            Spacer(Modifier.height(20.dp))
            Text("念", fontSize = 32.sp, fontWeight = FontWeight.Light, color = Ink)
            Spacer(Modifier.height(12.dp))
            Text("思念有声，爱不曾远", fontSize = 15.sp, color = Mute, modifier = Modifier.alpha(taglineAlpha))
        }
    }
}
