/*
 * Defines the app's named colours and a composable that wraps content in a light Material 3 theme
 * built from them. Primary is just another name for Gold.
 */
package com.taltalia.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

public val Gold: Color = Color(0xFFC2A96E)

public val Bg: Color = Color(0xFFF5F3EF)

public val Ink: Color = Color(0xFF3F3F3A)

public val Mute: Color = Color(0xFF8C8A82)

public val AmberBg: Color = Color(0xFFFDF3DC)

public val InkSub: Color = Color(0xFF6B6A63)

public val Primary: Color = Gold

@Composable
public fun TaltaLiaTheme(content: @Composable () -> Unit) {
  // Only six colour roles are set here; roles such as secondary or error keep lightColorScheme's
  // default light values.
  val scheme = lightColorScheme(
    primary = Gold,
    onPrimary = Color.White,
    background = Bg,
    onBackground = Ink,
    surface = Color.White,
    onSurface = Ink,
  )
  MaterialTheme(colorScheme = scheme, content = content)
}
