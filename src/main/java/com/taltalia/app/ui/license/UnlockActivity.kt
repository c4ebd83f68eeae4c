/*
 * Shows the unlock-code screen and ends the activity once the view model reports success.
 * UnlockActivity gets its UnlockViewModel from viewModels(), which uses the Hilt-aware default
 * factory of its base class, and passes finish() to UnlockScreen as the success callback.
 * UnlockScreen reads UnlockViewModel.state, sends text edits to onCodeChanged and taps to submit,
 * and shows the error, contact id and info link taken from that same state.
 */
package com.taltalia.app.ui.license

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.taltalia.app.ui.theme.Bg
import com.taltalia.app.ui.theme.Gold
import com.taltalia.app.ui.theme.Ink
import com.taltalia.app.ui.theme.Mute
import com.taltalia.app.ui.theme.TaltaLiaTheme
import dagger.hilt.android.AndroidEntryPoint

/** Unlock-code entry, pushed by MainActivity on NeedsUnlock; closes once the code is redeemed. */
@AndroidEntryPoint
class UnlockActivity : Hilt_UnlockActivity() {

    /**
     * Created on first access and kept in the activity's ViewModelStore, so the entered code and
     * submit state survive a configuration change.
     */
    private val vm: UnlockViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { TaltaLiaTheme { UnlockScreen(vm, onUnlocked = { finish() }) } }
    }
}

@Composable
fun UnlockScreen(vm: UnlockViewModel, onUnlocked: () -> Unit) {
    val s by vm.state.collectAsState()
    val ctx = LocalContext.current
    // Keyed on s.success, so the effect restarts only when the flag changes, and onUnlocked runs
    // when it turns true rather than on every recomposition.
    LaunchedEffect(s.success) { if (s.success) onUnlocked() }

    Column(
        Modifier.fillMaxSize().background(Bg).padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Text("🔥", fontSize = 48.sp)
        Spacer(Modifier.height(16.dp))
        Text("输入解锁码", color = Ink, fontSize = 22.sp)
        Spacer(Modifier.height(8.dp))
        Text("激活本设备需要 8 位解锁码", color = Mute, fontSize = 14.sp)
        Spacer(Modifier.height(24.dp))
        // Both the field and the button are disabled while submitting is true, so the code cannot
        // change and a second submit cannot start during a request.
        OutlinedTextField(
            value = s.code,
            onValueChange = vm::onCodeChanged,
            label = { Text("解锁码") },
            singleLine = true,
            enabled = !s.submitting,
            modifier = Modifier.fillMaxWidth(),
        )
        // Shown only while the state holds an error message; a null error takes no space.
        s.error?.let {
            Spacer(Modifier.height(8.dp))
            Text(it, color = Color(0xFFB45309), fontSize = 13.sp)
        }
        Spacer(Modifier.height(20.dp))
        Button(onClick = vm::submit, enabled = !s.submitting, modifier = Modifier.fillMaxWidth()) {
            Text(if (s.submitting) "激活中…" else "激活")
        }
        Spacer(Modifier.height(24.dp))
        Text("获取解锁码请添加微信：${s.wechatId}", color = Mute, fontSize = 13.sp)
        // Opens unlockInfoUrl with an ACTION_VIEW intent and lets the system choose the app that
        // handles it.
        TextButton(onClick = { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(s.unlockInfoUrl))) }) {
            Text("了解如何获取解锁码", color = Gold, fontSize = 13.sp)
        }
    }
}
