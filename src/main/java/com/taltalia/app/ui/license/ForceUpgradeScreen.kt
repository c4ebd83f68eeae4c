/*
 * Draws a blocking upgrade notice as a centred column on the theme background: an icon, a title, a
 * message, an optional minimum-version line, a full-width download button and an optional exit
 * link. It holds no state. The caller supplies the texts, decides what download and exit do, and
 * chooses whether the exit link appears.
 */
package com.taltalia.app.ui.license

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.taltalia.app.ui.theme.Bg
import com.taltalia.app.ui.theme.Ink
import com.taltalia.app.ui.theme.Mute

/**
 * Full-screen upgrade gate. [showExit] shows the exit action; the in-app modal passes false, as it
 * has nothing to exit to. [minVersionCode] is shown when known (> 0).
 */
@Composable
fun ForceUpgradeScreen(
    minVersionCode: Int,
    onDownload: () -> Unit,
    onExit: () -> Unit,
    title: String = "需要升级",
    message: String = "当前版本已停止支持，请下载最新版本后继续使用。",
    buttonLabel: String = "下载最新版",
    showExit: Boolean = true,
) {
    Box(Modifier.fillMaxSize().background(Bg).padding(32.dp), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
            Text("🔥", fontSize = 48.sp)
            Spacer(Modifier.height(20.dp))
            Text(title, color = Ink, fontSize = 22.sp)
            Spacer(Modifier.height(12.dp))
            Text(message, color = Mute, fontSize = 14.sp, textAlign = TextAlign.Center)
            // A zero or negative code counts as unknown, and the whole line is left out together
            // with its spacer.
            if (minVersionCode > 0) {
                Spacer(Modifier.height(8.dp))
                Text("最低支持版本：$minVersionCode", color = Mute, fontSize = 12.sp)
            }
            Spacer(Modifier.height(28.dp))
            // The download button is always shown; only its label can change.
            Button(onClick = onDownload, modifier = Modifier.fillMaxWidth()) { Text(buttonLabel) }
            // With showExit false, onExit must still be passed but is never called.
            if (showExit) {
                TextButton(onClick = onExit) { Text("退出", color = Mute) }
            }
        }
    }
}
