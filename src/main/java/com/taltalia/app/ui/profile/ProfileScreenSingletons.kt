package com.taltalia.app.ui.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import com.taltalia.app.ui.theme.Ink
import com.taltalia.app.ui.theme.Mute

/** 个人资料页各行与按钮的文字。 */
internal object ProfileScreenSingletons {
    val lambda_3: @Composable () -> Unit = { Text("悲伤疏导", color = Ink) }
    val lambda_4: @Composable () -> Unit = { Text("使用帮助", color = Ink) }
    val lambda_5: @Composable () -> Unit = { Text("意见反馈", color = Ink) }
    val lambda_6: @Composable () -> Unit = { Text("分享给朋友", color = Ink) }
    val lambda_7: @Composable () -> Unit = { Text("隐私政策", color = Ink) }
    val lambda_8: @Composable () -> Unit = { Text("用户协议", color = Ink) }
    val lambda_9: @Composable () -> Unit = { Text("关于念", color = Ink) }
    val lambda_11: @Composable () -> Unit = { Text("退出登录", color = Mute) }
    val lambda_12: @Composable () -> Unit = { Text("注销账号", color = Mute, fontSize = 12.sp) }
    val lambda_19: @Composable () -> Unit = { Text("继续注销", color = Color(0xFFC0392B)) }
}
