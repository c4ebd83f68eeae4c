/*
 * Holds fixed composable labels for the profile rows and buttons, drawn in Ink, except the
 * sign-out and account-deletion ones, which are muted; the deletion row is also drawn smaller, at
 * 12 sp.
 */
package com.taltalia.app.ui.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import com.taltalia.app.ui.theme.Ink
import com.taltalia.app.ui.theme.Mute

/** 个人资料页各行与按钮的文字。 */
internal object ProfileLabels {
    val grief: @Composable () -> Unit = { Text("悲伤疏导", color = Ink) }
    val help: @Composable () -> Unit = { Text("使用帮助", color = Ink) }
    val feedback: @Composable () -> Unit = { Text("意见反馈", color = Ink) }
    val share: @Composable () -> Unit = { Text("分享给朋友", color = Ink) }
    val privacy: @Composable () -> Unit = { Text("隐私政策", color = Ink) }
    val terms: @Composable () -> Unit = { Text("用户协议", color = Ink) }
    val about: @Composable () -> Unit = { Text("关于念", color = Ink) }
    val logout: @Composable () -> Unit = { Text("退出登录", color = Mute) }
    /**
     * The smaller 12 sp size sets account deletion apart from the other menu rows.
     */
    val deleteAccount: @Composable () -> Unit = { Text("注销账号", color = Mute, fontSize = 12.sp) }
    /**
     * Uses a fixed ARGB colour instead of a theme colour, unlike the other labels.
     */
    val continueDelete: @Composable () -> Unit = { Text("继续注销", color = Color(0xFFC0392B)) }
}
