package com.taltalia.app.ui.profile

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/**
 * 注销账号第一步确认中的按钮：关闭第一步确认并打开第二步确认。
 */
@Composable
internal operator fun ProfileScreenDeleteButton.invoke() {
    // Leaves deleteStep1 false and deleteStep2 true, moving from step one to step two.
    TextButton(onClick = { deleteStep1 = false; deleteStep2 = true }) { ProfileLabels.continueDelete() }
}
