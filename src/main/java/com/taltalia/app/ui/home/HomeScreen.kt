/*
 * Renders the home screen from the session's UI state and turns ritual taps into calls on the home
 * view model. On first composition it sets up the reminder channel, asks for notification
 * permission on newer Android versions and refreshes all session data. A tap goes through
 * handleRitual: it runs the ritual at once, opens a memorial picker or shows a create-memorial
 * hint. On success runRitual records the ritual, bumps a local counter that re-reads today's
 * records and the streak, and shows a full-screen overlay. Two private helpers turn a memorial's
 * death date into a day count or a countdown to its next anniversary.
 */
package com.taltalia.app.ui.home

import android.Manifest
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.taltalia.app.data.model.Memorial
import com.taltalia.app.notify.MemorialReminder
import com.taltalia.app.ui.components.MemorialAvatar
import com.taltalia.app.ui.components.PigeonBlessing
import com.taltalia.app.ui.components.RitualAnimation
import com.taltalia.app.ui.components.RitualOverlay
import com.taltalia.app.ui.components.ScreenScaffold
import com.taltalia.app.ui.components.ZhuangyanAchievements
import com.taltalia.app.ui.components.hero
import com.taltalia.app.ui.components.ritualIcon
import com.taltalia.app.ui.components.ritualLabel
import com.taltalia.app.ui.components.tapHaptic
import com.taltalia.app.ui.session.SessionViewModel
import com.taltalia.app.ui.theme.AmberBg
import com.taltalia.app.ui.theme.Ink
import com.taltalia.app.ui.theme.InkSub
import com.taltalia.app.ui.theme.Mute
import com.taltalia.app.ui.theme.Primary
import com.taltalia.app.util.dailyWarmMessage
import java.time.LocalDate
import java.time.LocalTime
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.delay

/** 首页：仪式入口、今日提示与公告。 */
@Composable
fun HomeScreen(
    session: SessionViewModel,
    homeVm: HomeViewModel,
    onOpenMemorial: (String) -> Unit,
    onCreateMemorial: () -> Unit,
    onOpenPaywall: () -> Unit,
    onPick: (String) -> Unit = {},
) {
    // Recomposes the whole screen each time session.ui emits, so every value derived below is
    // recomputed from the latest state.
    val ui by session.ui.collectAsState()
    val context = LocalContext.current
    val view = LocalView.current
    val scope = rememberCoroutineScope()
    var loading by remember { mutableStateOf(false) }
    // Non-null only after a ritual succeeds. The overlay reads it as the ritual kind to play.
    var ritualKind by remember { mutableStateOf<String?>(null) }
    var memorialName by remember { mutableStateOf("") }
    // Holds the ritual kind that is waiting for the user to choose a memorial. While it is
    // non-null the picker dialog is shown.
    var pickMemorialFor by remember { mutableStateOf<String?>(null) }
    var showEmptyHint by remember { mutableStateOf(false) }
    // Seeded once from the first announcement. Dismissing the dialog sets it to null, and it is
    // only filled again by the effect below when the announcements list changes.
    var announcement by remember { mutableStateOf(ui.announcements.firstOrNull()) }
    // Counts successful rituals since this screen entered composition; it keys the device records
    // and streak below.
    var ritualCount by remember { mutableIntStateOf(0) }

    // The permission result is ignored, so the channel and the refresh happen whether the user
    // grants or denies.
    val permLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }
    val now = LocalTime.now()

    // Runs once each time the screen enters composition. The channel is created before the
    // permission request, and launch does not wait for the user's answer, so refreshAll starts
    // straight away.
    LaunchedEffect(Unit) {
        MemorialReminder.ensureChannel(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
        session.refreshAll()
    }
    // Restarts whenever the announcements list changes. It only fills an empty slot, so an
    // announcement already showing is not replaced.
    LaunchedEffect(ui.announcements) {
        if (announcement == null) announcement = ui.announcements.firstOrNull()
    }

    // Success and failure both clear pickMemorialFor, which closes the picker only after the
    // server answers. On success, raising ritualCount invalidates the remembered today-records and
    // streak below. On failure, the paywall opens only when handleFailure returns true.
    fun runRitual(m: Memorial, kind: String) {
        homeVm.ritual(
            id = m.id,
            type = kind,
            onOk = {
                session.recordRitual(m.name, kind)
                ritualCount += 1
                memorialName = m.name
                ritualKind = kind
                pickMemorialFor = null
                session.refreshAll()
            },
            onFail = { e ->
                pickMemorialFor = null
                if (session.handleFailure(e)) onOpenPaywall()
            },
        )
    }

    // The choice depends on how many memorials there are. With exactly one, the ritual runs on it
    // directly. With none, the create hint opens. With two or more, the picker opens for this
    // kind.
    fun handleRitual(kind: String) {
        view.tapHaptic()
        when {
            ui.memorials.size == 1 -> runRitual(ui.memorials.first(), kind)
            ui.memorials.isEmpty() -> showEmptyHint = true
            else -> pickMemorialFor = kind
        }
    }

    // Falls back to 0 when there is no subscription or no usage data.
    val todayRituals = ui.subscription?.usage?.todayRituals ?: 0
    // Uses the server limit when present. Otherwise premium users get 10 and everyone else,
    // including users with no subscription, gets 3.
    val dailyLimit = ui.subscription?.limits?.maxRitualsPerDay
        ?: if (ui.subscription?.isPremium == true) 10 else 3
    val restToday = (dailyLimit - todayRituals).coerceAtLeast(0)
    // Cached across recompositions and re-read only after a local success or when the server's
    // count of today's rituals changes.
    val todayRecords = remember(ritualCount, ui.subscription?.usage?.todayRituals) { session.todayRitualRecords() }
    // Keyed on ritualCount alone, so a refresh from the server does not recompute the streak until
    // a ritual succeeds here.
    val streakDays = remember(ritualCount) { session.currentStreak() }
    val todayDone = todayRituals > 0 && todayRecords.isNotEmpty()

    val specialDay = ui.specialDay
    val today = LocalDate.now()
    val hintPool = listOf(
        Triple("🕯️", "点一盏灯，照亮思念的路", "candle"),
        Triple("🌸", "献一束花，让TA知道你还记得", "flower"),
        Triple("🪔", "上一炷香，传递你的心意", "incense"),
        Triple("✨", "供一份果，TA那边也甜一些", "fruit"),
    )
    // Priority is special day, then the first of today's reminders, then a pool entry picked by
    // day of month. For example, day 14 gives 14 % 4 = 2, the incense entry. The third value sets
    // both the hero animation and the kind used by the batch button.
    val (heroIcon, heroHint, calendarHint) = when {
        specialDay != null -> Triple("🌿", "今天是${specialDay.name}，为TA点一盏灯", "candle")
        ui.todayReminders.isNotEmpty() ->
            Triple("🔔", "今天是${ui.todayReminders.first().title}，为TA献一束花", "flower")
        else -> hintPool[today.dayOfMonth % hintPool.size]
    }

    ScreenScaffold {
        // Each block below is its own lazy item. The announcement banner is only added when at
        // least one announcement exists.
        LazyColumn(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // 公告/天下事
            ui.announcements.firstOrNull()?.let { notice ->
                item {
                    // Shows the title, or the content if there is no title, or an empty string. It
                    // is cut to one line.
                    Surface(
                        color = AmberBg, shape = RoundedCornerShape(10.dp),
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Row(
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text("📣", fontSize = 14.sp)
                            Spacer(Modifier.width(6.dp))
                            Text(
                                notice.title ?: notice.content.orEmpty(),
                                modifier = Modifier.weight(1f),
                                maxLines = 1,
                                color = Ink,
                            )
                        }
                    }
                }
            }

            // 信仰 Hero 卡片
            item {
                Column(
                    modifier = Modifier.fillMaxWidth().hero().padding(vertical = 14.dp),
                ) {
                    // 品牌行
                    Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.fillMaxWidth()) {
                        Text("🕯️", fontSize = 36.sp)
                        Text("云思纪念", fontWeight = FontWeight.Bold, fontSize = 17.sp, color = Ink)
                        Text("爱,皆在同一片天空", fontSize = 10.sp, color = InkSub)
                    }
                    Spacer(Modifier.height(10.dp))
                    // Plays the animation for calendarHint, so it follows the same priority as the
                    // hint capsule.
                    RitualAnimation(kind = calendarHint)

                    // 提示胶囊：特殊日 / 今日提醒 / 默认
                    if (specialDay != null) {
                        // The three capsule branches test the same conditions in the same order as
                        // the when above, so the capsule's colour always matches the icon and hint
                        // chosen there.
                        Surface(color = Primary.copy(alpha = 0.18f),
                            shape = RoundedCornerShape(20.dp),
                            modifier = Modifier.padding(horizontal = 16.dp)) {
                            Text("$heroIcon $heroHint",
                                modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
                                fontWeight = FontWeight.SemiBold, fontSize = 13.sp, color = Ink)
                        }
                    } else if (ui.todayReminders.isNotEmpty()) {
                        Surface(color = Color(0xFFF59E0B).copy(alpha = 0.12f),
                            shape = RoundedCornerShape(20.dp),
                            modifier = Modifier.padding(horizontal = 16.dp)) {
                            Text("$heroIcon $heroHint",
                                modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
                                fontWeight = FontWeight.SemiBold, fontSize = 13.sp, color = Ink)
                        }
                    } else {
                        Surface(color = Primary.copy(alpha = 0.15f),
                            shape = RoundedCornerShape(20.dp),
                            modifier = Modifier.padding(horizontal = 16.dp)) {
                            // Only the default capsule appends the date, as month then day, for
                            // example 5月14日.
                            Text("$heroIcon $heroHint  ${today.monthValue}月${today.dayOfMonth}日",
                                modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
                                fontWeight = FontWeight.SemiBold, fontSize = 13.sp,
                                color = Ink)
                        }
                        Spacer(Modifier.height(4.dp))
                        Text("从今天起，好好爱自己",
                            modifier = Modifier.padding(horizontal = 16.dp),
                            fontSize = 12.sp, color = InkSub)
                    }

                    Spacer(Modifier.height(14.dp))

                    // 今日进度条 + 批量上香
                    val fill = (todayRituals.toFloat() / dailyLimit).coerceIn(0f, 1f)
                    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp)) {
                        Text("今日上香", fontWeight = FontWeight.Bold, fontSize = 12.sp, color = Ink)
                        Spacer(Modifier.height(4.dp))
                        Text("今日已点亮 $todayRituals / $dailyLimit 支蜡烛",
                            fontSize = 11.sp, color = InkSub)
                        Spacer(Modifier.height(6.dp))
                        // The fill is todayRituals / dailyLimit, clamped to 0..1. So 2 of 3 gives
                        // about 0.67, and counts above the limit keep the bar full.
                        LinearProgressIndicator(progress = { fill },
                            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(99.dp)),
                            color = Color(0xFFA78BFA),
                            trackColor = Color(0x29A78BFA))
                        Spacer(Modifier.height(6.dp))
                        // Calls handleRitual with calendarHint, so the single-memorial, picker and
                        // empty-hint rules apply here too. Each tap requests one ritual.
                        Surface(
                            onClick = { handleRitual(calendarHint) },
                            color = Color(0xFF8B5CF6).copy(alpha = 0.15f),
                            shape = RoundedCornerShape(20.dp),
                            modifier = Modifier.height(28.dp),
                        ) {
                            Text("⚡ 批量上香",
                                modifier = Modifier.padding(horizontal = 12.dp, vertical = 5.dp),
                                fontWeight = FontWeight.Bold, fontSize = 11.sp, color = Ink)
                        }
                    }
                }
            }

            // 小鸽子祝福
            item {
                // Passes a blessing text only once at least one ritual has been counted today;
                // otherwise it passes null.
                PigeonBlessing(
                    text = if (todayRituals > 0) "让无情的时间停止，记住美好与感动。" else null,
                )
            }

            // 四仪式行动卡
            item {
                Column {
                    Text("为Ta上香 · 更多仪式",
                        fontWeight = FontWeight.Bold, fontSize = 11.sp, color = InkSub)
                    Spacer(Modifier.height(8.dp))
                    Row(modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Each of the four buttons has weight 1f, so they split the row width
                        // equally. Each kind string is used both for the icon lookup and as the
                        // ritual type sent by handleRitual.
                        RitualActionButton(modifier = Modifier.weight(1f),
                            kind = "flower", label = "献花",
                            onClick = { handleRitual("flower") })
                        RitualActionButton(modifier = Modifier.weight(1f),
                            kind = "candle", label = "点灯",
                            onClick = { handleRitual("candle") })
                        RitualActionButton(modifier = Modifier.weight(1f),
                            kind = "fruit", label = "供果",
                            onClick = { handleRitual("fruit") })
                        RitualActionButton(modifier = Modifier.weight(1f),
                            kind = "racing_pigeon", label = "放生",
                            onClick = { handleRitual("racing_pigeon") })
                    }
                }
            }

            // 庄严成就勋章墙
            item { ZhuangyanAchievements(totalRituals = session.totalRitualsCount) }
        }
    }

    // 全局闪入动效 Overlay
    val overlayKind = ritualKind
    // The overlay appears over the screen only after a successful ritual sets ritualKind. onDone
    // clears it and refreshes session data.
    if (overlayKind != null && !loading) {
        RitualOverlay(overlayKind, memorialName, onDone = { ritualKind = null; session.refreshAll() })
    }

    // 选纪念馆（多纪念馆时）
    pickMemorialFor?.let { kind ->
        AlertDialog(
            onDismissRequest = { pickMemorialFor = null },
            confirmButton = { TextButton({ pickMemorialFor = null }) { Text("取消") } },
            title = { Text("为谁${ritualLabel(kind)}") },
            text = {
                Column {
                    // Lists every memorial. Tapping one starts the ritual but leaves the dialog
                    // open until runRitual's success or failure callback clears pickMemorialFor.
                    // Cancel and outside dismiss clear it without running anything.
                    ui.memorials.forEach { m ->
                        TextButton(onClick = { runRitual(m, kind) }, modifier = Modifier.fillMaxWidth()) {
                            MemorialAvatar(m.name, m.coverImage, 26)
                            Spacer(Modifier.width(10.dp))
                            Text(m.name)
                        }
                    }
                }
            },
        )
    }
    // 无纪念馆引导
    if (showEmptyHint) {
        // The confirm button clears the flag before calling onCreateMemorial, so the hint is
        // already closed when navigation happens.
        AlertDialog(
            onDismissRequest = { showEmptyHint = false },
            confirmButton = {
                TextButton({ showEmptyHint = false; onCreateMemorial() }) { Text("去创建") }
            },
            dismissButton = { TextButton({ showEmptyHint = false }) { Text("知道了") } },
            title = { Text("请先创建纪念馆") },
            text = { Text("创建纪念馆后，就可以为逝者上香、添祭文、许咒。") },
        )
    }
    // 公告弹窗
    announcement?.let { notice ->
        AlertDialog(
            onDismissRequest = { announcement = null },
            confirmButton = { TextButton({ announcement = null }) { Text("知道了") } },
            title = { Text(notice.title ?: "公告") },
            text = { Text(notice.content.orEmpty()) },
        )
    }
}

/**
 * Plays a short press animation and forwards the tap. A click sets isPressed, which springs the
 * card down to 0.95 scale and the icon up to 1.3. The effect at the bottom resets it after 300 ms.
 * onClick runs right away in the same click, not after the animation ends.
 */
@Composable
private fun RitualActionButton(
    modifier: Modifier,
    kind: String,
    label: String,
    onClick: () -> Unit,
) {
    var isPressed by remember { mutableStateOf(false) }
    // Both animations use the same spring, with damping 0.5 below 1, so each one overshoots a
    // little before settling.
    val scale by animateFloatAsState(
        targetValue = if (isPressed) 0.95f else 1f,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 400f),
        label = "press",
    )
    val iconScale by animateFloatAsState(
        targetValue = if (isPressed) 1.3f else 1f,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 400f),
        label = "icon",
    )
    val view = LocalView.current
    Column(
        modifier = modifier
            .scale(scale)
            .background(Color.White, RoundedCornerShape(12.dp))
            .clickable {
                view.tapHaptic()
                isPressed = true
                onClick()
            }
            .padding(vertical = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(ritualIcon(kind), fontSize = 32.sp, modifier = Modifier.scale(iconScale))
        Spacer(Modifier.height(8.dp))
        Text(label, fontSize = 12.sp, color = Mute)
    }
    // 按下动效 300ms 后复位
    LaunchedEffect(isPressed) {
        // The effect restarts on every change of isPressed. Resetting to false restarts it again,
        // and the guard stops it doing any work. A second tap within 300 ms keeps isPressed true,
        // so the key does not change and the timer is not restarted.
        if (isPressed) {
            delay(300)
            isPressed = false
        }
    }
}


/**
 * 把带逝世日的纪念馆转成离开天数 + 每日温暖寄语。
 * Only deathDate values of at least 10 characters are considered, and the first 10 are parsed as
 * an ISO date. Parse failures are dropped through runCatching.
 */
private fun deathCountdowns(memorials: List<Memorial>): List<CountdownRow> {
    // Read once, so every row is measured against the same day.
    val today = LocalDate.now()
    return memorials.mapNotNull { m ->
        val ds = m.deathDate?.takeIf { it.length >= 10 } ?: return@mapNotNull null
        runCatching {
            val death = LocalDate.parse(ds.take(10))
            // Counts whole days from the death date to today. A death date ten days before today
            // gives 10.
            val days = ChronoUnit.DAYS.between(death, today).toInt()
            // A death date of today or later gives 0 or a negative count, and that memorial is
            // left out. The return leaves the mapNotNull lambda from inside runCatching, which is
            // allowed because runCatching is inline.
            if (days <= 0) return@mapNotNull null
            // The subtitle depends on both the day count and today's day of month.
            CountdownRow(
                id = m.id,
                text = "${m.name}离开已经 $days 天",
                subtitle = dailyWarmMessage(days, today.dayOfMonth),
            )
        }.getOrNull()
    }
}

/** 距逝世日的纪念/忌辰文案（无有效逝世日返回 null）。 */
private fun anniversaryLine(m: Memorial): String? {
    // The same length rule as deathCountdowns applies, and null is returned before any parsing.
    val ds = m.deathDate?.takeIf { it.length >= 10 } ?: return null
    return runCatching {
        // Moves the death date's month and day into the current year. A 29 February date falls
        // back to 28 February in a non-leap year.
        var d = LocalDate.parse(ds.take(10)).withYear(LocalDate.now().year)
        // A date earlier than today moves to next year. An anniversary that was yesterday
        // therefore counts about 364 or 365 days ahead, while today's date is not moved and gives
        // 0.
        if (d.isBefore(LocalDate.now())) d = d.plusYears(1)
        val days = ChronoUnit.DAYS.between(LocalDate.now(), d)
        // Only a count of exactly 0 gives the anniversary-today text. Every other value becomes
        // the days-remaining text.
        if (days == 0L) "今天是纪念日" else "距忌日还有 $days 天"
    }.getOrNull()
}
