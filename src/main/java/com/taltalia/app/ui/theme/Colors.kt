package com.taltalia.app.ui.theme

import androidx.compose.ui.graphics.Color

// Lower-case names for the colours in Theme.kt. They live in their own file so their getters
// don't clash with Gold/Bg/Ink/Mute on the JVM.
public val gold: Color = Gold

public val bg: Color = Bg

public val ink: Color = Ink

public val mute: Color = Mute
