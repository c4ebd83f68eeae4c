/*
 * Renders the profile's subscription section from a nullable status. A heading and a plan line are
 * chosen by premium state, and usage against limits is shown only when a status exists.
 */
package com.taltalia.app.ui.profile

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.taltalia.app.data.model.SubscriptionStatus
import com.taltalia.app.ui.components.MuteText
import com.taltalia.app.ui.components.TitleText

@Composable
fun ProfileSubscriptionContent(sub: SubscriptionStatus?) {
    TitleText(
        if (sub?.isPremium == true) "念·长明会员" else "升级念·长明",
        fontSize = 16,
    )
    // Lifetime premium shows a no-expiry line; other premium shows the first ten characters of
    // expiresAt, or nothing after the prefix if it is null.
    val planText = if (sub?.isPremium == true && sub.plan == "lifetime") {
        "终身会员 · 永不过期"
    } else if (sub?.isPremium == true) {
        "有效期至 ${sub.expiresAt?.take(10) ?: ""}"
    } else {
        "为思念安一个永远不会消失的家"
    }
    MuteText(planText)

    // Missing usage or limits values fall back to 0 used and default caps of 1, 3 and 3.
    if (sub != null) {
        Spacer(Modifier.height(10.dp))
        MuteText("当前用量", fontSize = 12)
        MuteText(
            "纪念空间 ${sub.usage?.memorials ?: 0}/${sub.limits?.maxMemorials ?: 1}",
        )
        MuteText("信件 ${sub.usage?.letters ?: 0}/${sub.limits?.maxLetters ?: 3}")
        MuteText(
            "今日祭奠 ${sub.usage?.todayRituals ?: 0}/${sub.limits?.maxRitualsPerDay ?: 3}",
        )
    }
}
