/*
 * Shows one scrolling phone-and-password form that either signs in or registers, driven by the
 * session view model's observed UI state. Remembered local state holds the typed fields, the mode
 * flag and whether the help dialog is open. The view model supplies the error text and busy flag,
 * and receives the login or register call. Switching mode shows or hides the nickname field and
 * clears any pending error. Footer texts start view intents, and a dialog drawn after the column
 * gives password-reset help.
 */
package com.taltalia.app.ui.auth

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.taltalia.app.ui.components.GoldButton
import com.taltalia.app.ui.session.SessionViewModel
import com.taltalia.app.ui.theme.Bg
import com.taltalia.app.ui.theme.Gold
import com.taltalia.app.ui.theme.Ink
import com.taltalia.app.ui.theme.Mute

@Composable
fun LoginScreen(session: SessionViewModel) {
    // Collecting the view model's flow as state recomposes the screen whenever its error or busy
    // value changes.
    val ui by session.ui.collectAsState()
    val context = LocalContext.current
    // These values use remember, so they survive recomposition but are not saved when the activity
    // is recreated.
    var isRegister by remember { mutableStateOf(false) }
    var phone by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var nickname by remember { mutableStateOf("") }
    var forgot by remember { mutableStateOf(false) }

    // One colour set is shared by all three fields so they keep the same gold borders, cursor and
    // focused label.
    val colors = OutlinedTextFieldDefaults.colors(
        focusedBorderColor = Gold,
        unfocusedBorderColor = Gold.copy(alpha = 0.35f),
        cursorColor = Gold,
        focusedLabelColor = Gold,
    )

    // Background comes before verticalScroll, so it fills the viewport. Padding comes after it, so
    // the padding scrolls with the content.
    Column(
        modifier = Modifier.fillMaxSize().background(Bg)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 28.dp, vertical = 48.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(40.dp))
        Text("🔥", fontSize = 56.sp, color = Gold)
        Spacer(Modifier.height(16.dp))
        Text("念", color = Ink, fontSize = 36.sp, fontWeight = FontWeight.Light)
        Spacer(Modifier.height(8.dp))
        Text("每一份思念，都值得被安放", color = Mute, fontSize = 14.sp)

        Spacer(Modifier.height(40.dp))

        // Non-digits are dropped before the 11-digit cap. Pasting "138-0013-8000" gives
        // "13800138000". Pasting "+8613800138000" keeps the leading 86 and becomes "86138001380".
        // The +86 prefix is display only and never part of the value.
        OutlinedTextField(
            value = phone,
            onValueChange = { phone = it.filter(Char::isDigit).take(11) },
            label = { Text("手机号") },
            prefix = { Text("+86 ") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            shape = RoundedCornerShape(12.dp),
            colors = colors,
        )
        Spacer(Modifier.height(12.dp))
        // The password is capped at 32 characters with no character filter, and it is masked only
        // on screen.
        OutlinedTextField(
            value = password,
            onValueChange = { password = it.take(32) },
            label = { Text("密码（至少6位）") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            shape = RoundedCornerShape(12.dp),
            colors = colors,
        )
        // The nickname field is composed only in register mode, but its remembered value persists
        // while it is hidden.
        if (isRegister) {
            Spacer(Modifier.height(12.dp))
            OutlinedTextField(
                value = nickname,
                onValueChange = { nickname = it.take(20) },
                label = { Text("昵称") },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                colors = colors,
            )
        }

        // A null error hides both the spacer and the message. Any non-null text from the view
        // model is shown as is.
        ui.error?.let {
            Spacer(Modifier.height(12.dp))
            Text(it, color = Color(0xFFB45309), fontSize = 13.sp)
        }

        Spacer(Modifier.height(24.dp))
        // Enabled only for exactly 11 phone digits and a password of at least 6 characters. The
        // nickname field is never checked, so registration can be sent with an empty nickname.
        GoldButton(
            text = if (isRegister) "注册" else "登录",
            enabled = phone.length == 11 && password.length >= 6,
            loading = ui.busy,
        ) {
            // Both calls get empty callbacks, so the screen reacts to the outcome only through the
            // collected error and busy state. Login ignores any typed nickname.
            if (isRegister) session.register(phone, password, nickname) {} else session.login(phone, password) {}
        }

        Spacer(Modifier.height(8.dp))
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Clearing the error on every mode switch keeps a login failure from showing under the
            // register form and vice versa. Phone, password and nickname are not reset, so a typed
            // nickname reappears when switching back.
            TextButton(onClick = {
                isRegister = !isRegister
                session.consumeError()
            }) {
                Text(
                    if (isRegister) "已有账号？去登录" else "没有账号？去注册",
                    color = Gold,
                )
            }
            Spacer(Modifier.weight(1f))
            // The forgot-password link is composed only in login mode, so it disappears while
            // registering.
            if (!isRegister) TextButton(onClick = { forgot = true }) { Text("忘记密码？", color = Mute) }
        }

        Spacer(Modifier.height(32.dp))
        Text("你的信件、回忆，只属于你自己", color = Mute, fontSize = 12.sp)
        Spacer(Modifier.height(12.dp))
        Row(verticalAlignment = Alignment.Top) {
            Text("登录即表示同意", color = Mute, fontSize = 11.sp)
            // Each legal link starts an ACTION_VIEW intent from the composition's context. Which
            // app opens it is left to the system.
            Text("《用户协议》", color = Gold, fontSize = 11.sp, modifier = Modifier.clickable { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/terms"))) })
            Text("和", color = Mute, fontSize = 11.sp)
            Text("《隐私政策》", color = Gold, fontSize = 11.sp, modifier = Modifier.clickable { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/privacy"))) })
        }
    }

    // The dialog sits outside the column, so it is not part of the scrolled content. Tapping
    // outside it or pressing confirm both reset forgot, which removes it on the next
    // recomposition.
    if (forgot) {
        AlertDialog(
            onDismissRequest = { forgot = false },
            title = { Text("忘记密码") },
            text = { Text("请加微信 demo_help，核实身份后为你重置密码。") },
            confirmButton = { TextButton(onClick = { forgot = false }) { Text("知道了", color = Gold) } },
        )
    }
}
