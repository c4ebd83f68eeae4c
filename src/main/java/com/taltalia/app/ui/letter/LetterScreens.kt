/*
 * Three Compose screens for letters: a list, a compose form and a detail view. The list filters
 * the letters from SessionViewModel.ui by sealed state. The compose form turns its fields into a
 * LetterWrite for LetterViewModel.create. The detail view loads one letter by id and shows its
 * content or a locked notice, with delete and seal actions. After a create, delete or seal
 * succeeds, session.refreshAll reloads the shared session state. Failures go through
 * session.handleFailure, and when it returns true the compose screen and the seal action open the
 * paywall.
 */
package com.taltalia.app.ui.letter

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.taltalia.app.data.model.LetterWrite
import com.taltalia.app.ui.components.CardBlock
import com.taltalia.app.ui.components.GoldButton
import com.taltalia.app.ui.components.MuteText
import com.taltalia.app.ui.session.SessionViewModel
import com.taltalia.app.ui.theme.Bg
import com.taltalia.app.ui.theme.Gold
import com.taltalia.app.ui.theme.Ink

/* ---------- 信列表 ---------- */

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LetterListScreen(
    session: SessionViewModel,
    onOpen: (String) -> Unit,
    onCompose: () -> Unit,
) {
    val st by session.ui.collectAsState()
    // The filter is one of three string keys, and any other value falls through to showing every
    // letter; being remembered, it resets to "all" whenever the screen leaves composition.
    var filter by remember { mutableStateOf("all") }
    // Keyed on Unit, this runs once each time the screen enters composition, so the session is
    // refreshed on every visit but not on recomposition.
    LaunchedEffect(Unit) { session.refreshAll() }
    val all = st.letters
    // Recomputed on every recomposition, for example with three letters of which one is sealed,
    // "sealed" yields one entry and "open" yields two.
    val list = when (filter) {
        "sealed" -> all.filter { it.isSealed }
        "open" -> all.filter { !it.isSealed }
        else -> all
    }
    Scaffold(
        containerColor = Bg,
        topBar = { TopAppBar(title = { Text("悄悄信") }) },
        floatingActionButton = {
            FloatingActionButton(onClick = onCompose, containerColor = Gold, contentColor = Color.White) {
                Icon(Icons.Default.Add, "写信")
            }
        },
    ) { pad ->
        Column(Modifier.fillMaxSize().padding(pad).verticalScroll(rememberScrollState()).padding(20.dp)) {
            MuteText("有些话，写下来，TA会收到的")
            // The quota line is skipped entirely when there is no subscription; a missing usage
            // count reads 0 and a missing limit reads 3, so absent usage with a limit of 5 shows
            // 0/5.
            Spacer(Modifier.height(8.dp))
            // 配额：已用信件 / 上限
            st.subscription?.let { sub ->
                MuteText("信件 ${sub.usage?.letters ?: 0}/${sub.limits?.maxLetters ?: 3}")
            }
            Spacer(Modifier.height(8.dp))
            // Tapping a chip only reassigns filter, which recomposes the screen and re-derives
            // list.
            Row {
                FilterChip(selected = filter == "all", onClick = { filter = "all" }, label = { Text("全部") })
                Spacer(Modifier.padding(4.dp))
                FilterChip(selected = filter == "sealed", onClick = { filter = "sealed" }, label = { Text("封存中") })
                Spacer(Modifier.padding(4.dp))
                FilterChip(selected = filter == "open", onClick = { filter = "open" }, label = { Text("已收信") })
            }
            Spacer(Modifier.height(12.dp))
            // This also triggers when the chosen filter matches nothing, so the compose prompt can
            // show even though letters exist under another filter.
            if (list.isEmpty()) {
                CardBlock(onClick = onCompose) { Text("写第一封悄悄信 ›", color = Gold) }
            } else {
                // Every letter is composed at once inside the scrolling column, each card opening
                // the detail route with the letter's id.
                list.forEach { l ->
                    CardBlock(onClick = { onOpen(l.id) }) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                if (l.isSealed) "🔒" else "📬",
                                style = MaterialTheme.typography.titleMedium,
                                modifier = Modifier.padding(end = 10.dp)
                            )
                            Column(modifier = Modifier) {
                                Text(l.title ?: "无题", fontWeight = FontWeight.SemiBold, color = Ink)
                                // Sealed letters report whether canOpen is set; opened letters
                                // show the first ten characters of openedAt, the date part of a
                                // YYYY-MM-DDThh:mm style timestamp, or nothing when it is null.
                                MuteText(
                                    if (l.isSealed) "封存中 · ${if (l.canOpen) "今天开" else "未开"}"
                                    else "已收 ${l.openedAt?.take(10) ?: ""}"
                                )
                            }
                        }
                    }
                    Spacer(Modifier.height(10.dp))
                }
            }
        }
    }
}

/* ---------- 写信 ---------- */

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ComposeLetterScreen(
    session: SessionViewModel,
    vm: LetterViewModel,
    onBack: () -> Unit,
    onPaywall: () -> Unit,
    preMemorialId: String? = null,
) {
    val st by session.ui.collectAsState()
    var title by remember { mutableStateOf("") }
    var content by remember { mutableStateOf("") }
    // Seeded from preMemorialId only on first composition, because remember has no key, so a later
    // change to that parameter is ignored.
    var memorialId by remember { mutableStateOf<String?>(preMemorialId) }
    var seal by remember { mutableStateOf(false) }
    var openAt by remember { mutableStateOf("") }
    var err by remember { mutableStateOf<String?>(null) }
    // Set while a send is in flight, so a second tap sends nothing until it fails.
    var sending by remember { mutableStateOf(false) }
    // With no subscription or no limits, canSeal is false and sealing goes to the paywall.
    val limits = st.subscription?.limits
    // 订阅额度决定能否封存
    val canSeal = limits?.canSealLetter == true

    Scaffold(
        containerColor = Bg,
        topBar = {
            TopAppBar(
                title = { Text("写一封悄悄信") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回") }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Bg),
            )
        },
    ) { pad ->
        Column(Modifier.fillMaxSize().padding(pad).verticalScroll(rememberScrollState()).padding(20.dp)) {
            // Input is cut to 100 characters, so pasting longer text keeps only the first 100.
            OutlinedTextField(
                value = title, onValueChange = { title = it.take(100) },
                modifier = Modifier.fillMaxWidth(), label = { Text("标题（可不写）") },
            )
            Spacer(Modifier.height(8.dp))
            // Content is capped at 10000 characters the same way.
            OutlinedTextField(
                value = content, onValueChange = { content = it.take(10000) },
                modifier = Modifier.fillMaxWidth(), label = { Text("对TA说的话") },
                minLines = 8,
            )
            Spacer(Modifier.height(12.dp))
            MuteText("寄给哪个空间（可选）")
            // 再点一次已选的空间即取消选择
            st.memorials.forEach { m ->
                FilterChip(
                    selected = memorialId == m.id,
                    onClick = { memorialId = if (memorialId == m.id) null else m.id },
                    label = { Text(m.name.ifBlank { m.relationship ?: m.id.take(6) }) },
                )
            }
            Spacer(Modifier.height(12.dp))
            // Switching on without canSeal calls onPaywall and leaves seal false, while switching
            // off always works.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("封存为时间胶囊", modifier = Modifier.weight(1f), color = Ink)
                // 无封存权限时打开开关转去付费页
                Switch(checked = seal, onCheckedChange = {
                    if (it && !canSeal) onPaywall() else seal = it
                })
            }
            // The date field appears only while sealing; it keeps at most 10 characters, enough
            // for YYYY-MM-DD, and its format is not checked here.
            if (seal) {
                OutlinedTextField(
                    value = openAt, onValueChange = { openAt = it.take(10) },
                    modifier = Modifier.fillMaxWidth(), label = { Text("开信日期（YYYY-MM-DD，可选）") },
                )
            }
            // Shows the message of the last failure that did not lead to the paywall.
            err?.let { MuteText(it) }
            Spacer(Modifier.height(20.dp))
            // Enabled only for non-blank content; a blank title becomes null, isSealed is sent as
            // true or null but never false, and memorialId is null when no chip is selected.
            GoldButton("寄出", enabled = content.isNotBlank(), onClick = {
                if (sending) return@GoldButton
                sending = true
                vm.create(
                    LetterWrite(
                        title = title.ifBlank { null },
                        content = content,
                        memorialId = memorialId,
                        isSealed = if (seal) true else null,
                        scheduledOpenAt = openAt.ifBlank { null },
                    ),
                    { session.refreshAll(); onBack() },
                ) { e ->
                    sending = false
                    // sending is cleared before the failure is routed, so the user can retry after
                    // an error message or a return from the paywall.
                    if (session.handleFailure(e)) onPaywall() else err = e.message
                }
            })
        }
    }
}

/* ---------- 信详情 ---------- */

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LetterDetailScreen(
    id: String,
    session: SessionViewModel,
    vm: LetterViewModel,
    onBack: () -> Unit,
    onPaywall: () -> Unit,
) {
    // Both values come from the view model, so they reflect whatever it last loaded, possibly from
    // another id, until load(id) updates them.
    val l by vm.detail.collectAsState()
    val locked by vm.lockedMsg.collectAsState()
    var openAt by remember { mutableStateOf("") }
    // Re-runs whenever id changes; load failures only reach handleFailure, whose result is
    // ignored, so this screen never opens the paywall on load.
    LaunchedEffect(id) { vm.load(id) { e -> session.handleFailure(e) } }
    Scaffold(
        containerColor = Bg,
        topBar = {
            TopAppBar(
                title = { Text(l?.title ?: "悄悄信") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回") }
                },
                actions = {
                    if (l != null) {
                        // The delete action is offered only once a letter is loaded; on success it
                        // refreshes the session and goes back.
                        IconButton(onClick = {
                            vm.delete(id, { session.refreshAll(); onBack() }) { e -> session.handleFailure(e) }
                        }) { Icon(Icons.Default.Delete, "删除", tint = Ink) }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Bg),
            )
        },
    ) { pad ->
        Column(Modifier.fillMaxSize().padding(pad).verticalScroll(rememberScrollState()).padding(20.dp)) {
            // Copied into a local val so the delegated state can be null-checked and used
            // consistently below.
            val lockedMsg = locked
            // The lock card shows for a non-blank lockedMsg, or for a sealed letter whose content
            // is null; a sealed letter that does carry content and has no message shows its text
            // instead.
            if (!lockedMsg.isNullOrBlank() || (l?.isSealed == true && l?.content == null)) {
                CardBlock {
                    Text("🔒", style = MaterialTheme.typography.titleLarge, modifier = Modifier.padding(bottom = 6.dp))
                    // Any non-blank locked message replaces the default wording.
                    Text(lockedMsg?.ifBlank { null } ?: "这封悄悄信正在封存中，会在你们约定的日子才给到你。",
                        style = MaterialTheme.typography.bodyMedium)
                }
            } else {
                // An unloaded letter renders as empty text.
                Text(l?.content ?: "", color = Ink)
            }
            // 未封存的信可以在这里封存，开信日期可选
            if (l?.isSealed != true) {
                Spacer(Modifier.height(20.dp))
                OutlinedTextField(
                    value = openAt, onValueChange = { openAt = it.take(10) },
                    modifier = Modifier.fillMaxWidth(), label = { Text("开信日期（YYYY-MM-DD，可选）") },
                )
                // On success only the session is refreshed; this call does not reload the detail
                // or clear openAt. A failure that does not lead to the paywall shows no message.
                TextButton(onClick = {
                    vm.seal(id, openAt.ifBlank { null }, {
                        session.refreshAll()
                    }) { e -> if (session.handleFailure(e)) onPaywall() }
                }) { Text("封存", color = Gold) }
            }
        }
    }
}
