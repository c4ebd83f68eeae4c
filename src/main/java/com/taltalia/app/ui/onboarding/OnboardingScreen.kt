/*
 * Runs a five-step onboarding flow whose state lives only in local Compose `remember` values.
 * Steps 0–2 show intro pages from Pages, step 3 asks for a relationship, and step 4 asks for a
 * name. The `step` index picks the centre content and the highlighted progress dot, and decides
 * whether the bottom skip/next bar shows. Skipping calls `session.finishOnboarding()` with no
 * arguments. Completing step 4 opens a login dialog, whose confirm button passes the trimmed name
 * and the relationship to `finishOnboarding`.
 */
package com.taltalia.app.ui.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.taltalia.app.ui.components.GoldButton
import com.taltalia.app.ui.session.SessionViewModel
import com.taltalia.app.ui.theme.Bg
import com.taltalia.app.ui.theme.Gold
import com.taltalia.app.ui.theme.Ink
import com.taltalia.app.ui.theme.Mute

/**
 * Each Triple is (title, subtitle, symbol), read as `.first`, `.second` and `.third`. The list
 * index equals the step, so it must keep exactly three entries to match the `step in 0..2` branch.
 */
private val Pages = listOf(
    Triple("有些人，走了", "但他们从未真正离开", "🔥"),
    Triple("说不出口的话", "写下来，寄给远方的他们", "✉"),
    Triple("点一盏灯，献一束花", "清明、中元、冬至\n或者任何一个想他们的日子", "✧")
)

/**
 * Chip labels for step 3; the selected label string itself is stored in `relationship` and later
 * handed to `finishOnboarding`.
 */
private val Relationships = listOf("亲人", "伴侣", "朋友", "宠物", "其他")

@Composable
fun OnboardingScreen(session: SessionViewModel) {
    // Ranges 0..4 and only moves forward. The bottom bar adds one while `step` is below 4, and
    // step 3's inline button sets it straight to 4.
    var step by remember { mutableIntStateOf(0) }
    var name by remember { mutableStateOf("") }
    // Stays "" if the user reaches step 4 through the bottom next button without picking a chip.
    // In that case the "TA是你的" line is hidden and "" is what the login dialog passes on.
    var relationship by remember { mutableStateOf("") }
    // True while the login dialog is shown; it is set only by the enabled gold button on step 4.
    var loginAlert by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxSize().background(Bg).padding(horizontal = 28.dp, vertical = 24.dp)
    ) {
        Spacer(Modifier.height(48.dp))

        // `weight(1f)` gives this box all height left over in the Column, which keeps the dots and
        // the bottom bar pinned to the bottom.
        Box(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
            // Branch order matters: 0..2 and 3 are tested first, so `else` is the name step (4).
            when {
                step in 0..2 -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(Pages[step].third, color = Gold, fontSize = 48.sp, fontWeight = FontWeight.Thin)
                    Spacer(Modifier.height(24.dp))
                    Text(Pages[step].first, color = Ink, fontSize = 28.sp, fontWeight = FontWeight.Light, textAlign = TextAlign.Center)
                    Spacer(Modifier.height(12.dp))
                    Text(Pages[step].second, color = Mute, fontSize = 16.sp, textAlign = TextAlign.Center, lineHeight = 24.sp)
                }
                step == 3 -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("♡", color = Gold, fontSize = 48.sp, fontWeight = FontWeight.Thin)
                    Spacer(Modifier.height(16.dp))
                    Text("你想纪念谁？", color = Ink, fontSize = 28.sp, fontWeight = FontWeight.Light)
                    Spacer(Modifier.height(8.dp))
                    Text("选择TA和你的关系", color = Mute, fontSize = 15.sp)
                    Spacer(Modifier.height(28.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        // A chip is highlighted when its label equals `relationship`. Tapping
                        // another chip replaces the choice, and there is no way to clear it back
                        // to "".
                        Relationships.forEach { s ->
                            val selected = relationship == s
                            Text(
                                s,
                                modifier = Modifier
                                    .background(if (selected) Gold else Color.White, RoundedCornerShape(20.dp))
                                    .border(1.dp, if (selected) Gold else Gold.copy(alpha = 0.25f), RoundedCornerShape(20.dp))
                                    .clickable { relationship = s }
                                    .padding(horizontal = 18.dp, vertical = 12.dp),
                                color = if (selected) Color.White else Ink,
                                fontSize = 14.sp
                            )
                        }
                    }
                    // The inline next button appears only after a chip is picked, so this path
                    // always reaches step 4 with a relationship set.
                    if (relationship.isNotBlank()) {
                        Spacer(Modifier.height(20.dp))
                        Text(
                            "下一步  →",
                            modifier = Modifier
                                .background(Gold, RoundedCornerShape(24.dp))
                                .clickable { step = 4 }
                                .padding(horizontal = 32.dp, vertical = 14.dp),
                            color = Color.White,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }
                else -> Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("🔥", color = Gold, fontSize = 48.sp, fontWeight = FontWeight.Thin)
                    Spacer(Modifier.height(12.dp))
                    Text("为TA建一个空间", color = Ink, fontSize = 26.sp, fontWeight = FontWeight.Light)
                    Spacer(Modifier.height(8.dp))
                    Text("只需要TA的名字，其他以后慢慢补", color = Mute, fontSize = 15.sp)
                    Spacer(Modifier.height(24.dp))

                    Column(modifier = Modifier.fillMaxWidth()) {
                        MuteTextLocal("TA叫什么名字")
                        Spacer(Modifier.height(8.dp))
                        // `take(30)` also trims pasted text; a 35-character paste keeps its first
                        // 30 characters.
                        OutlinedTextField(
                            value = name,
                            onValueChange = { name = it.take(30) },
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = { Text("名字或称呼", color = Mute) },
                            colors = OutlinedTextFieldDefaults.colors(
                                cursorColor = Gold,
                                focusedBorderColor = Gold
                            ),
                            shape = RoundedCornerShape(10.dp)
                        )
                    }
                    // Echoes the step-3 choice; hidden when no relationship was picked.
                    if (relationship.isNotBlank()) {
                        Spacer(Modifier.height(10.dp))
                        Text("TA是你的 $relationship", color = Gold, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                    }
                    Spacer(Modifier.height(24.dp))
                    // Enabled only when the trimmed name is non-empty, so "   " keeps it disabled.
                    // The click only opens the login dialog and does not finish onboarding itself.
                    GoldButton("为TA点亮第一盏灯", enabled = name.trim().isNotBlank()) { loginAlert = true }
                    // Leaves onboarding without the typed name or relationship, using the same
                    // no-argument call as the skip button.
                    TextButton(onClick = { session.finishOnboarding() }, modifier = Modifier.align(Alignment.CenterHorizontally)) {
                        Text("以后再说", color = Mute, fontSize = 14.sp)
                    }
                }
            }
        }

        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {
            // Five dots, one per step 0..4. The current step's dot is drawn 20dp wide and fully
            // gold, and the others are 6dp at 25% alpha.
            repeat(5) { i ->
                Box(
                    modifier = Modifier.padding(4.dp).height(6.dp)
                        .width(if (i == step) 20.dp else 6.dp)
                        .background(if (i == step) Gold else Gold.copy(alpha = 0.25f), CircleShape)
                )
            }
        }
        Spacer(Modifier.height(16.dp))

        // Hidden on step 4, which has its own actions; this also keeps `step += 1` from going past
        // 4.
        if (step < 4) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = { session.finishOnboarding() }) { Text("跳过", color = Mute) }
                TextButton(onClick = { step += 1 }) { Text("下一步", color = Gold) }
            }
        }
        Spacer(Modifier.height(24.dp))
    }

    // Drawn outside the Column so it overlays the whole screen.
    if (loginAlert) {
        // Dismissing, whether by tapping outside or by the 再想想 button, only closes the dialog and
        // keeps `name` and `relationship` for another try. Confirming closes it and passes
        // `name.trim()` with `relationship`.
        AlertDialog(
            onDismissRequest = { loginAlert = false },
            confirmButton = {
                TextButton(onClick = { loginAlert = false; session.finishOnboarding(name.trim(), relationship) }) {
                    Text("去登录", color = Gold)
                }
            },
            dismissButton = {
                TextButton(onClick = { loginAlert = false }) { Text("再想想", color = Mute) }
            },
            title = { Text("先登录，再点灯", color = Ink) },
            text = { Text("登录后，TA的纪念空间会安放在你的账号里，换手机也不会丢。", color = Mute) }
        )
    }
}

/**
 * Caption helper in Mute at 13sp, used for the name field's label.
 */
@Composable
private fun MuteTextLocal(s: String) {
    Text(s, color = Mute, fontSize = 13.sp)
}
