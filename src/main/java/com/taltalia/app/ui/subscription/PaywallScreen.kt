/*
 * Renders a scrollable subscription screen on which the user picks one of three plans and opens an
 * external payment page for it. The screen also shows an optional note card and a table comparing
 * free and paid limits. Tapping a plan row stores it in local `selected` state. The pay button
 * builds its URL from that plan's slug plus the user id taken from `session.ui`. A lifecycle
 * observer calls `session.refreshSubscription()` on each ON_RESUME, so coming back from the
 * browser reloads membership state.
 */
package com.taltalia.app.ui.subscription

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.taltalia.app.ui.components.GoldButton
import com.taltalia.app.ui.components.MuteText
import com.taltalia.app.ui.components.TitleText
import com.taltalia.app.ui.session.SessionViewModel
import com.taltalia.app.ui.theme.Bg
import com.taltalia.app.ui.theme.Gold
import com.taltalia.app.ui.theme.Ink
import com.taltalia.app.ui.theme.Mute

/**
 * Order matters: rows render in this order, and index 1 is the default selection in
 * `PaywallScreen`. Each slug goes into the payment URL path and also identifies the selected row.
 */
private val Plans = listOf(
    Plan("taltalia-premium-monthly", "月度", "¥6", "按月续看"),
    Plan("taltalia-premium-yearly", "年度", "¥38", "最常用"),
    Plan("taltalia-premium-lifetime", "终身", "¥98", "一次买断"),
)

/** 订阅页：选择套餐并跳转支付宝 H5 开通 */
@Composable
fun PaywallScreen(session: SessionViewModel, note: String?, onClose: () -> Unit) {
    // Only `state.user?.id` is read from this state, but any new value emitted by `session.ui`
    // recomposes the screen.
    val state by session.ui.collectAsState()
    val context = LocalContext.current
    // `remember` keeps the choice across recompositions only; reordering `Plans` changes which
    // plan is preselected.
    var selected by remember { mutableStateOf(Plans[1]) }

    // 返回 App 时刷新一次会员态
    val owner = LocalLifecycleOwner.current
    // Adding an observer to an already resumed lifecycle replays ON_RESUME, so the refresh also
    // runs once when the screen opens. Keying on `owner` re-registers the observer if the owner
    // changes. `onDispose` removes it, so refreshes stop after the screen leaves composition.
    DisposableEffect(owner) {
        val obs = LifecycleEventObserver { _, e ->
            if (e == Lifecycle.Event.ON_RESUME) session.refreshSubscription()
        }
        owner.lifecycle.addObserver(obs)
        onDispose { owner.lifecycle.removeObserver(obs) }
    }

    Column(modifier = Modifier.fillMaxSize().background(Bg).verticalScroll(rememberScrollState()).padding(20.dp)) {
        IconButton(onClose) { Icon(Icons.Default.ArrowBack, null, tint = Ink) }
        TitleText("念·长明", 26)
        Spacer(Modifier.height(6.dp))
        MuteText("让思念没有限制")

        // 触发点文案卡片
        if (!note.isNullOrBlank()) {
            Spacer(Modifier.height(16.dp))
            Column(
                Modifier.fillMaxWidth()
                    .background(Gold.copy(alpha = 0.08f), RoundedCornerShape(12.dp))
                    .border(1.dp, Gold.copy(alpha = 0.2f), RoundedCornerShape(12.dp))
                    .padding(14.dp)
            ) {
                Text(note, color = Ink, fontSize = 14.sp, lineHeight = 22.sp)
                Spacer(Modifier.height(6.dp))
                MuteText("升级后，让思念没有限制")
            }
        }

        Spacer(Modifier.height(20.dp))

        // 三档选择
        Plans.forEach { p ->
            val on = selected.slug == p.slug
            Row(
                Modifier.fillMaxWidth().padding(bottom = 10.dp)
                    .background(Color.White, RoundedCornerShape(12.dp))
                    .border(1.dp, if (on) Gold else Color(0xFFE8E4DA), RoundedCornerShape(12.dp))
                    .clickable { selected = p }
                    .padding(16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weighted column takes all width left over after the price, which pins the
                // price to the right edge.
                Column(Modifier.weight(1f)) {
                    Text(p.name, color = Ink, fontWeight = FontWeight.Medium)
                    MuteText(p.hint)
                }
                Text(p.price, color = Gold, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
            }
        }

        // No user gives an empty id, and the query is then dropped. For example, yearly with id 42
        // ends in /pay/taltalia-premium-yearly?userId=42.
        val userId = state.user?.id ?: ""
        GoldButton("支付宝开通 ${selected.name}") {
            // `selected` is read inside the click lambda, so the URL always uses the plan chosen
            // at the moment of the tap.
            val url = "https://app.example/pay/${selected.slug}" +
                if (userId.isNotBlank()) "?userId=$userId" else ""
            // The URL is handed to whichever app handles `ACTION_VIEW` for it, and payment happens
            // outside this app.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
        Spacer(Modifier.height(10.dp))
        MuteText("已付款但未到账？下拉返回后会自动刷新会员状态；仍没有可加微信 demo_help。")

        Spacer(Modifier.height(20.dp))
        // 权益说明
        TitleText("长期保存 · 绝对隐私 · 家人共建", 14)
        Spacer(Modifier.height(6.dp))
        MuteText("你的回忆安全存储，支持随时导出。我们不会看，也不会让别人看到。")

        Spacer(Modifier.height(20.dp))
        // Arguments are the label, the free-tier value and the paid value; a dash marks a feature
        // missing from the free tier.
        BenefitRow("纪念空间", "1个", "5个")
        BenefitRow("照片/每空间", "5张", "50张")
        BenefitRow("写信", "3封", "100封")
        BenefitRow("每日祭奠", "3次", "10次")
        BenefitRow("时间轴/每空间", "5条", "50条")
        BenefitRow("信件封存", "—", "✓")
        BenefitRow("邀请共管人", "—", "✓")

        Spacer(Modifier.height(16.dp))
        MuteText(
            "Android 通过支付宝开通。月度/年度以支付页说明为准；终身为一次性购买。购买后回到 App 即生效。" +
                "如有问题请联系 support@mail.example",
            11
        )
        Spacer(Modifier.height(32.dp))
    }
}

/**
 * Shares each row's width as 1 : 0.4 : 0.4 among label, free value and paid value. For example, on
 * a 360dp row the label gets 200dp and each value column gets 80dp, since 360 / 1.8 = 200.
 */
@Composable
private fun BenefitRow(label: String, free: String, vip: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = Ink, fontSize = 13.sp, modifier = Modifier.weight(1f))
        Text(free, color = Mute, fontSize = 13.sp, modifier = Modifier.weight(0.4f))
        Text(vip, color = Gold, fontSize = 13.sp, fontWeight = FontWeight.Medium, modifier = Modifier.weight(0.4f))
    }
}
