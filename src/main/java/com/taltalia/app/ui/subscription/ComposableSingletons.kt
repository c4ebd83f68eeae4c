package com.taltalia.app.ui.subscription

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.taltalia.app.ui.theme.Ink

internal object `ComposableSingletons$PaywallScreenKt` {
  internal val `lambda-1`: @Composable () -> Unit = {
    Icon(Icons.Default.Close, "", tint = Ink)
  }
}
