package com.taltalia.app.ui.profile

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/**
 * 注销账号第一步确认中的按钮：关闭第一步确认并打开第二步确认。
 */
@Composable
internal operator fun ProfileScreenDeleteButton.invoke() {
    // Leaves del1 false and del2 true, moving from step one to step two.
    TextButton(onClick = { del1 = false; del2 = true }) { ProfileScreenSingletons.lambda_19() }
}
