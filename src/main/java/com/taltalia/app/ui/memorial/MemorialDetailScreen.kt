/*
 * Shows one memorial's full page and sends every change through MemorialViewModel, passing
 * failures to SessionViewModel.handleFailure. On open it asks the view model to load the id, then
 * collects the detail, photos, rituals, timeline events and messages from its flows, and reads
 * letters from the session's UI state. Ritual buttons, photo upload and delete, timeline entries,
 * messages and invitations each call a view model method with this screen's id and callbacks.
 * Local remember state holds the text fields, the ritual overlay and the photo waiting for delete
 * confirmation.
 */
package com.taltalia.app.ui.memorial

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.taltalia.app.ui.components.CardBlock
import com.taltalia.app.ui.components.MuteText
import com.taltalia.app.ui.components.TitleText
import com.taltalia.app.ui.components.ritualLabel
import com.taltalia.app.ui.components.ritualLabels
import com.taltalia.app.ui.components.RitualOverlay
import com.taltalia.app.ui.session.SessionViewModel
import com.taltalia.app.util.imageUrl

/**
 * The opt-in is needed for combinedClickable, which provides the long press on photos.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun MemorialDetailScreen(
    vm: MemorialViewModel,
    id: String,
    session: SessionViewModel,
    onPaywall: () -> Unit,
    onComposeLetter: () -> Unit,
    onOpenLetter: (String) -> Unit,
    onEdit: () -> Unit,
) {
    // Keyed on id, so the loads run once when the screen opens and again only when id changes,
    // not on every recomposition.
    LaunchedEffect(id) { vm.load(id) }

    // Each collectAsState recomposes the screen whenever its flow emits, so results of load and of
    // later actions appear without further calls from here.
    val memorial by vm.detail.collectAsState()
    val photos by vm.photos.collectAsState()
    val messages by vm.messages.collectAsState()
    val events by vm.events.collectAsState()
    // From the session state only the letters list is used, to pick the letters for this memorial.
    val sessionUi by session.ui.collectAsState()
    // Holds the ritual type whose RitualOverlay is showing; null means no overlay.
    var overlay by remember { mutableStateOf<String?>(null) }
    val rituals by vm.rituals.collectAsState()
    // Field contents are held with remember, not rememberSaveable, so they last only as long as
    // this composition.
    var msg by remember { mutableStateOf("") }
    var invite by remember { mutableStateOf("") }
    // Result or error text from the last invitation; null hides the line under the invite field.
    var inviteHint by remember { mutableStateOf<String?>(null) }
    var tlDate by remember { mutableStateOf("") }
    var tlTitle by remember { mutableStateOf("") }
    // Photo chosen for deletion by a long press
    var deletePhotoId by remember { mutableStateOf<String?>(null) }

    // The callback gets a null Uri when the user leaves the picker without choosing, and then
    // nothing is uploaded.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri: Uri? ->
        if (uri != null) {
            // A quota failure leads to the paywall.
            vm.uploadPhoto(id, uri) { e -> if (session.handleFailure(e)) onPaywall() }
        }
    }

    // Copied into a local val because the delegated memorial property cannot be smart-cast, while
    // m can be after its checks.
    val m = memorial
    Scaffold { pad ->
        Column(
            Modifier.fillMaxSize().padding(pad).verticalScroll(rememberScrollState()).padding(20.dp)
        ) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically) {
                TitleText(m?.name ?: "", 22)
                TextButton(onClick = onEdit) { Text("编辑") }
            }
            // listOfNotNull drops the missing fields, so only known ones are joined; with no
            // memorial loaded, the line is empty.
            MuteText(listOfNotNull(m?.relationship, m?.birthDate, m?.deathDate).joinToString("  ·  "))
            if (!m?.biography.isNullOrBlank()) {
                Spacer(Modifier.height(12.dp))
                // The check above is true for a null m, so here m and its biography are both
                // non-null.
                CardBlock { Text(m.biography) }
            }

            // Rituals
            Spacer(Modifier.height(18.dp))
            MuteText("祭奠")
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // One button per ritualLabels entry, in the map's insertion order.
                for ((type, label) in ritualLabels) {
                    // onOk reads memorial when it runs, not when the tap happens, falling back to
                    // TA if no detail is loaded. It then records the ritual in the session, shows
                    // its overlay and refreshes the session data.
                    TextButton(onClick = {
                        vm.ritual(id, type,
                            onOk = {
                                val name = memorial?.name ?: "TA"
                                session.recordRitual(name, type)
                                overlay = type
                                session.refreshAll()
                            },
                            onFail = { e -> if (session.handleFailure(e)) onPaywall() },
                        )
                    }) {
                        Text(label)
                    }
                }
            }
            // Only the first eight entries are listed, in the order the view model holds them.
            rituals.take(8).forEach { r ->
                MuteText("${ritualLabel(r.type)} · ${r.createdAt.take(16).replace('T', ' ')}")
            }

            // Photos
            Spacer(Modifier.height(18.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                TitleText("照片", 16)
                // ImageOnly limits the system photo picker to images; the chosen Uri comes back
                // through the picker callback above.
                TextButton(onClick = { picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }) {
                    Text("上传")
                }
            }
            // Three photos per row, so seven photos give rows of 3, 3 and 1, with the short row
            // packed to the left.
            photos.chunked(3).forEach { row ->
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    for (p in row) {
                        // The plain tap does nothing; only a long press acts, by marking the photo
                        // for the confirm dialog below.
                        AsyncImage(
                            model = imageUrl(p.url),
                            contentDescription = null,
                            contentScale = ContentScale.Crop,
                            modifier = Modifier.size(100.dp).clip(RoundedCornerShape(10.dp))
                                .combinedClickable(
                                    onClick = {},
                                    onLongClick = {
                                        deletePhotoId = p.id
                                    },
                                ),
                        )
                    }
                }
                Spacer(Modifier.height(8.dp))
            }
            // The long-press hint appears only when there is at least one photo.
            if (photos.isNotEmpty()) MuteText("长按照片可删除")

            // Timeline
            Spacer(Modifier.height(12.dp))
            TitleText("生平时间轴", 16)
            Spacer(Modifier.height(8.dp))
            // Events are shown in the order the view model holds them, each as a card whose date
            // and content lines appear only when non-blank.
            for (ev in events) {
                CardBlock {
                    Column {
                        Text(ev.title)
                        if (ev.date.isNotBlank()) MuteText(ev.date)
                        if (!ev.content.isNullOrBlank()) Text(ev.content)
                    }
                }
                Spacer(Modifier.height(8.dp))
            }
            // Input is cut to 10 characters, the length of YYYY-MM-DD; within that cap the text is
            // passed on as typed.
            OutlinedTextField(
                value = tlDate,
                onValueChange = { tlDate = it.take(10) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("YYYY-MM-DD") },
            )
            // Titles are capped at 50 characters on every edit, so pasting longer text keeps only
            // the first 50.
            OutlinedTextField(
                value = tlTitle,
                onValueChange = { tlTitle = it.take(50) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("事件标题") },
            )
            // Both fields must be non-blank, otherwise the tap does nothing.
            TextButton(onClick = {
                if (tlDate.isNotBlank() && tlTitle.isNotBlank()) {
                    vm.timeline(id, tlDate, tlTitle, { e -> if (session.handleFailure(e)) onPaywall() })
                    // Only the title is cleared, right after the request is made rather than after
                    // it succeeds; the date stays for the next entry.
                    tlTitle = ""
                }
            }) { Text("添加事件") }

            // Letters
            Spacer(Modifier.height(12.dp))
            // Letters come from the session state, not this view model; letters with no memorial
            // never match.
            val relatedLetters = sessionUi.letters.filter { it.memorial?.id == id }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically) {
                TitleText("写给${m?.name ?: "TA"}的信", 16)
                TextButton(onClick = onComposeLetter) { Text("写信") }
            }
            // When no letter matches this memorial, the placeholder card itself opens the
            // composer.
            if (relatedLetters.isEmpty()) {
                CardBlock(onClick = onComposeLetter) { Text("这里还没有信，写下第一封吧。") }
            } else {
                for (l in relatedLetters) {
                    CardBlock(onClick = { onOpenLetter(l.id) }) {
                        Column {
                            // A letter without a title shows a fallback title.
                            Text(l.title ?: "无题")
                            Spacer(Modifier.height(4.dp))
                            // Previews keep 80 characters, and the ellipsis is added only when
                            // something was cut: 100 characters show as 80 plus "…".
                            Text(l.content.orEmpty().take(80).let { if (l.content.orEmpty().length > 80) "$it…" else it })
                            Spacer(Modifier.height(6.dp))
                            // createdAt is cut to 16 characters with T turned into a space, so
                            // YYYY-MM-DDTHH:MM:SS shows as YYYY-MM-DD HH:MM.
                            MuteText(l.createdAt.take(16).replace('T', ' '))
                        }
                    }
                    Spacer(Modifier.height(8.dp))
                }
            }

            // Messages
            Spacer(Modifier.height(12.dp))
            TitleText("留言", 16)
            for (me in messages) {
                CardBlock {
                    Column {
                        Text(me.content)
                        Spacer(Modifier.height(6.dp))
                        // A message without a sender nickname is labelled anonymous, followed by
                        // its trimmed timestamp.
                        MuteText(
                            (me.senderNickname ?: "匿名") + " · " +
                                me.createdAt.take(16).replace('T', ' ')
                        )
                    }
                }
                Spacer(Modifier.height(8.dp))
            }
            OutlinedTextField(
                value = msg, onValueChange = { msg = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("写给 TA 的话（仅你和管理者可见）") },
            )
            TextButton(onClick = {
                if (msg.isNotBlank()) {
                    // A failed message goes through handleFailure but never opens the paywall. The
                    // blank check is on the untrimmed text, and the field is cleared without
                    // waiting for the result.
                    vm.message(id, msg.trim(), { e -> session.handleFailure(e) })
                    msg = ""
                }
            }) { Text("发送留言") }

            // Co-admins
            Spacer(Modifier.height(12.dp))
            TitleText("家人共管", 16)
            MuteText("输入对方的手机号或用户ID，邀请TA一起管理这个纪念空间")
            MuteText("如何获取对方的ID？让对方在「我」页面复制用户ID发给你。")
            // Nothing is listed until the detail is loaded; each member shows the nickname, or the
            // user id when the nickname is null, then the role.
            m?.members?.forEach { mem ->
                val u = mem.user
                MuteText("${u?.nickname ?: u?.id} · ${mem.role}")
            }
            OutlinedTextField(
                value = invite, onValueChange = { invite = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("手机号或用户ID") },
            )
            // The paywall opens when handleFailure returns true; otherwise the error's message is
            // shown under the field.
            TextButton(onClick = {
                vm.invite(id, invite.trim(), onOk = {
                    inviteHint = "邀请成功！对方现在可以一起管理这个空间了"
                    invite = ""
                }, onFail = { e ->
                    if (session.handleFailure(e)) onPaywall()
                    else inviteHint = e.message
                })
            }) { Text("发送邀请") }
            // The hint stays until the next invitation result replaces it.
            inviteHint?.let { MuteText(it) }

            Spacer(Modifier.height(40.dp))
        }

        // This is declared after the Column so it is drawn over it; dismissing it sets overlay
        // back to null.
        overlay?.let { type ->
            RitualOverlay(type, m?.name ?: "TA") { overlay = null }
        }
        // The dialog shows while a photo id is pending; every button and dismissal clears it
        // first, and only confirm calls deletePhoto, whose failures go to handleFailure without
        // opening the paywall.
        deletePhotoId?.let { pid ->
            AlertDialog(
                onDismissRequest = { deletePhotoId = null },
                confirmButton = {
                    TextButton({ deletePhotoId = null; vm.deletePhoto(id, pid) { e -> session.handleFailure(e) } }) { Text("删除") }
                },
                dismissButton = { TextButton({ deletePhotoId = null }) { Text("取消") } },
                title = { Text("删除这张照片？") },
            )
        }
    }
}
