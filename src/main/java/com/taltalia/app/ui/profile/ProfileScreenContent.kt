/*
 * Builds the profile screen as one scrolling column of tappable cards and buttons inside a
 * ProfileScreenContent receiver. No tap here shows a dialog, sheet or page directly. Each tap only
 * writes a state field on the receiver, such as nickDialog, sheet, webUrl, logoutDialog or
 * deleteStep1, or launches a system chooser through ctx. A hidden API-address editor appears once
 * the about card has been tapped five times.
 */
package com.taltalia.app.ui.profile

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import android.widget.Toast
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.taltalia.app.ui.components.CardBlock
import com.taltalia.app.ui.theme.Mute

/**
 * 个人资料页主布局，包含用户卡片、订阅、菜单、退出等功能区。
 */
@Composable
internal operator fun ProfileScreenContent.invoke(pad: PaddingValues) {
    // Modifier order matters here: pad is applied outside the scroll so those insets stay fixed,
    // while the inner 20dp sits inside the scroll and moves with the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(pad)
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.Top,
    ) {
        // Copies the current nickname into nickInput before opening the dialog, so an earlier
        // unsaved edit never reappears; a null user gives an empty field.
        CardBlock(
            onClick = { nickInput = user?.nickname ?: ""; nickDialog = true },
        ) {
            ProfileScreenUserCard(user, clip, ctx)
        }

        Spacer(Modifier.height(12.dp))
        CardBlock(onClick = onPaywall) {
            ProfileSubscriptionContent(sub)
        }

        Spacer(Modifier.height(12.dp))
        // Sheet is keyed by plain strings, and this column sets only "grief", "help" and "about".
        CardBlock(onClick = { sheet = "grief" }) { ProfileLabels.grief() }

        Spacer(Modifier.height(8.dp))
        CardBlock(onClick = { sheet = "help" }) { ProfileLabels.help() }

        Spacer(Modifier.height(8.dp))
        // ACTION_SENDTO with a mailto URI narrows the chooser to apps that handle that scheme, and
        // the subject and body are prefilled.
        CardBlock(onClick = {
            val i = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@mail.example")).apply {
                putExtra(Intent.EXTRA_SUBJECT, "念App意见反馈")
                putExtra(Intent.EXTRA_TEXT, "\n\n---\n版本: 1.0.2 (3)")
            }
            ctx.startActivity(Intent.createChooser(i, "意见反馈"))
        }) { ProfileLabels.feedback() }

        Spacer(Modifier.height(8.dp))
        // Plain-text ACTION_SEND wrapped in a chooser, so the user picks the target app on every
        // share.
        CardBlock(onClick = {
            val i = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                val shareText = "「念」— 思念有声，爱不曾远。为你想念的人建一个空间，献花、点灯、写信，让思念有处安放。https://share.example/nian"
                putExtra(Intent.EXTRA_TEXT, shareText)
            }
            ctx.startActivity(Intent.createChooser(i, "分享给朋友"))
        }) { ProfileLabels.share() }

        Spacer(Modifier.height(8.dp))
        // Only sets webUrl; nothing here opens a browser.
        CardBlock(onClick = { webUrl = "https://docs.example/privacy" }) { ProfileLabels.privacy() }
        Spacer(Modifier.height(8.dp))
        CardBlock(onClick = { webUrl = "https://docs.example/terms" }) { ProfileLabels.terms() }
        Spacer(Modifier.height(8.dp))
        // Taps is never reset here, so from the fifth tap onward debugUrl stays true. For example,
        // taps one to four only open the about sheet, while the fifth also reveals the editor.
        CardBlock(onClick = {
            taps += 1
            if (taps >= 5) debugUrl = true
            sheet = "about"
        }) { ProfileLabels.about() }

        if (debugUrl) {
            // Saved to debug_api_base, which NetworkModule reads at the next start.
            var api by remember { mutableStateOf(storage.getString("debug_api_base") ?: "") }
            Spacer(Modifier.height(8.dp))
            OutlinedTextField(
                value = api, onValueChange = { api = it }, singleLine = true,
                modifier = Modifier.fillMaxWidth(), label = { Text("API 地址（重启后生效）") },
            )
            // Saves the trimmed text, so leading or trailing spaces never reach storage.
            TextButton(onClick = {
                storage.setString("debug_api_base", api.trim())
                Toast.makeText(ctx, "已保存，重启后生效", Toast.LENGTH_SHORT).show()
            }) { Text("保存地址") }
        }

        Spacer(Modifier.height(16.dp))
        Text(
            "你的思念很安全，我们不会看，也不会让别人看到",
            color = Mute, fontSize = 12.sp, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth(),
        )

        Spacer(Modifier.height(16.dp))
        TextButton(
            onClick = { logoutDialog = true },
            modifier = Modifier.fillMaxWidth(),
        ) { ProfileLabels.logout() }

        // Only starts step one of the two-step deletion; ProfileScreenDeleteButton clears
        // deleteStep1 and sets deleteStep2.
        TextButton(
            onClick = { deleteStep1 = true },
            modifier = Modifier.fillMaxWidth(),
        ) { ProfileLabels.deleteAccount() }
    }
}
