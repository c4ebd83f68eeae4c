/*
 * Lists the user's memorials and creates or edits one. Both screens read shared state from
 * SessionViewModel and send writes through MemorialViewModel with two callbacks, one for success
 * and one for failure. Every failure goes to session.handleFailure. The editor keeps each field in
 * local Compose state and builds a MemorialWrite only when Save is tapped. After a successful
 * create, update or delete it calls session.refreshAll, so the list reflects the change when the
 * user returns to it.
 */
package com.taltalia.app.ui.memorial

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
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
import com.taltalia.app.data.model.Memorial
import com.taltalia.app.data.model.MemorialWrite
import com.taltalia.app.ui.components.CardBlock
import com.taltalia.app.ui.components.GoldButton
import com.taltalia.app.ui.components.MemorialAvatar
import com.taltalia.app.ui.components.MuteText
import com.taltalia.app.ui.session.SessionViewModel
import com.taltalia.app.ui.theme.Bg
import com.taltalia.app.ui.theme.Gold
import com.taltalia.app.ui.theme.Ink
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/* ---------- 纪念空间列表 ---------- */

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MemorialListScreen(
    session: SessionViewModel,
    onOpen: (String) -> Unit,
    onCreate: () -> Unit,
) {
    // The list and the quota line both read this one snapshot. A missing usage count shows as 0
    // and a missing limit as 1.
    val st by session.ui.collectAsState()
    // Keyed on Unit, so the refresh runs once each time the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) { session.refreshAll() }
    Scaffold(
        containerColor = Bg,
        topBar = { TopAppBar(title = { Text("纪念空间") }) },
        floatingActionButton = {
            FloatingActionButton(onClick = onCreate, containerColor = Gold, contentColor = Color.White) {
                Icon(Icons.Default.Add, "新建纪念空间")
            }
        },
    ) { pad ->
        Column(Modifier.fillMaxSize().padding(pad).verticalScroll(rememberScrollState()).padding(20.dp)) {
            // 配额：已用纪念空间 / 上限
            st.subscription?.let { sub ->
                MuteText("纪念空间 ${sub.usage?.memorials ?: 0}/${sub.limits?.maxMemorials ?: 1}")
            }
            Spacer(Modifier.height(12.dp))
            // An empty list is replaced by one card that calls the same onCreate as the floating
            // button.
            if (st.memorials.isEmpty()) {
                CardBlock(onClick = onCreate) { Text("为TA建一个纪念空间 ›", color = Gold) }
            } else {
                // Cards come out in the order the session holds them. Each click passes only the
                // memorial's id to onOpen.
                st.memorials.forEach { m ->
                    CardBlock(onClick = { onOpen(m.id) }) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            MemorialAvatar(m.name, m.coverImage, 40)
                            Spacer(Modifier.width(12.dp))
                            Column {
                                Text(m.name, fontWeight = FontWeight.SemiBold, color = Ink)
                                // listOfNotNull drops missing parts, so the separator appears only
                                // when both exist. The death date is cut to its first 10
                                // characters, the YYYY-MM-DD part of a longer timestamp. When both
                                // parts are null the line is empty.
                                MuteText(listOfNotNull(m.relationship, m.deathDate?.take(10)).joinToString(" · "))
                            }
                        }
                    }
                    Spacer(Modifier.height(10.dp))
                }
            }
        }
    }
}

/* ---------- 新建 / 编辑纪念空间 ---------- */

/**
 * Creates a memorial when [memorial] is null (prefilled with the pending name and relationship),
 * otherwise edits it. [onDeleted] runs after a deletion in edit mode.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MemorialEditorScreen(
    session: SessionViewModel,
    vm: MemorialViewModel,
    memorial: Memorial?,
    pendingName: String = "",
    pendingRelationship: String = "",
    onBack: () -> Unit,
    onDeleted: () -> Unit = onBack,
    onSaved: (String) -> Unit,
) {
    // Passed to GoldButton together with the enabled flag while a create, update or delete is
    // under way.
    val busy by vm.busy.collectAsState()
    // remember has no key, so these fields are seeded only on first composition, from the memorial
    // in edit mode or the pending values in create mode. A different memorial passed in later does
    // not reseed them.
    var name by remember { mutableStateOf(memorial?.name ?: pendingName) }
    var title by remember { mutableStateOf(memorial?.title ?: "") }
    var relationship by remember { mutableStateOf(memorial?.relationship ?: pendingRelationship) }
    // take(10) keeps only the date part of a stored timestamp, which is the form LocalDate.parse
    // accepts below.
    var birthDate by remember { mutableStateOf(memorial?.birthDate?.take(10) ?: "") }
    var deathDate by remember { mutableStateOf(memorial?.deathDate?.take(10) ?: "") }
    var hometown by remember { mutableStateOf(memorial?.hometown ?: "") }
    var biography by remember { mutableStateOf(memorial?.biography ?: "") }
    // Starts unchecked even in edit mode, so saving an existing memorial adds a reminder only if
    // the box is ticked again.
    var remind by remember { mutableStateOf(false) }
    var confirmDelete by remember { mutableStateOf(false) }
    // The yearly reminder is offered only for a death date that parses; it fires on its "MM-dd".
    val deathDay = runCatching { LocalDate.parse(deathDate).format(DateTimeFormatter.ofPattern("MM-dd")) }.getOrNull()

    // Runs after a successful create or update with the memorial's id. It adds the reminder only
    // when the box is ticked and the death date still parses, because the date can be edited into
    // an invalid value after ticking. It then refreshes the session and hands the id to onSaved.
    fun saved(id: String) {
        if (remind && deathDay != null) {
            // The reminder uses the "MM-dd" part of the death date, the type "anniversary" and a
            // label built from the trimmed name. Its failure goes to the session like any other.
            vm.addReminder(id, deathDay, "anniversary", "${name.trim()}的忌日") { e -> session.handleFailure(e) }
        }
        session.refreshAll()
        onSaved(id)
    }

    Scaffold(
        containerColor = Bg,
        topBar = {
            TopAppBar(
                title = { Text(if (memorial == null) "新建纪念空间" else "编辑纪念空间") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回") }
                },
                actions = {
                    if (memorial != null) {
                        IconButton(onClick = { confirmDelete = true }) { Icon(Icons.Default.Delete, "删除", tint = Ink) }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Bg),
            )
        },
    ) { pad ->
        Column(Modifier.fillMaxSize().padding(pad).verticalScroll(rememberScrollState()).padding(20.dp)) {
            // Each field cuts input to its limit on every change, so an over-long paste is
            // truncated rather than refused. A 35-character name keeps its first 30.
            OutlinedTextField(name, { name = it.take(30) }, Modifier.fillMaxWidth(), label = { Text("TA的名字") })
            OutlinedTextField(title, { title = it.take(50) }, Modifier.fillMaxWidth(), label = { Text("空间标题（可不写）") })
            OutlinedTextField(relationship, { relationship = it.take(20) }, Modifier.fillMaxWidth(), label = { Text("TA是你的（如：外婆）") })
            // 10 characters is exactly the length of a YYYY-MM-DD date.
            OutlinedTextField(birthDate, { birthDate = it.take(10) }, Modifier.fillMaxWidth(), label = { Text("出生日期（YYYY-MM-DD，可选）") })
            OutlinedTextField(deathDate, { deathDate = it.take(10) }, Modifier.fillMaxWidth(), label = { Text("离开日期（YYYY-MM-DD，可选）") })
            OutlinedTextField(hometown, { hometown = it.take(50) }, Modifier.fillMaxWidth(), label = { Text("故乡（可选）") })
            OutlinedTextField(biography, { biography = it.take(2000) }, Modifier.fillMaxWidth(), label = { Text("生平（可选）") }, minLines = 4)
            // The row hides as soon as the date stops parsing, but remind keeps its value. saved()
            // checks deathDay again for that reason.
            if (deathDay != null) {
                // The whole row is the tap target. The Checkbox gets a null onCheckedChange so it
                // only shows the state and does not take the click itself.
                Row(Modifier.toggleable(remind, onValueChange = { remind = it }), verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = remind, onCheckedChange = null)
                    Text("每年 $deathDay 提醒我", color = Ink)
                }
            }
            Spacer(Modifier.height(20.dp))
            // Save stays disabled while the name is blank. The other fields may all be empty.
            GoldButton("保存", name.isNotBlank(), busy) {
                // The trimmed name is used both as the name and as the fallback title. coverImage
                // and visibility are not editable here, so an edit keeps the existing values and a
                // new memorial starts "private".
                val n = name.trim()
                // Blank optional fields go out as null; an empty title falls back to the name.
                val body = MemorialWrite(
                    title = title.trim().ifBlank { n },
                    name = n,
                    relationship = relationship.trim().ifBlank { null },
                    birthDate = birthDate.trim().ifBlank { null },
                    deathDate = deathDate.trim().ifBlank { null },
                    biography = biography.trim().ifBlank { null },
                    hometown = hometown.trim().ifBlank { null },
                    coverImage = memorial?.coverImage,
                    visibility = memorial?.visibility ?: "private",
                )
                // A quota failure opens the paywall through the session.
                if (memorial == null) {
                    // The id comes from the created Memorial. The pending name and relationship
                    // are cleared before saved() runs, so a later create does not prefill them
                    // again.
                    vm.create(body, { m -> session.clearPendingCreate(); saved(m.id) }) { e -> session.handleFailure(e) }
                } else {
                    // Reloads the memorial in the view model before saved(), so the detail screen
                    // shows the edited values.
                    vm.update(memorial.id, body, { vm.load(memorial.id); saved(memorial.id) }) { e -> session.handleFailure(e) }
                }
            }
        }
    }

    // The delete dialog exists only in edit mode, since only then is the delete icon shown.
    if (confirmDelete && memorial != null) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            confirmButton = {
                TextButton({
                    // Closes the dialog before the request starts, so one dialog cannot send a
                    // second delete.
                    confirmDelete = false
                    // On success the list is refreshed before onDeleted. onDeleted defaults to
                    // onBack.
                    vm.delete(memorial.id, { session.refreshAll(); onDeleted() }) { e -> session.handleFailure(e) }
                }) { Text("删除") }
            },
            dismissButton = { TextButton({ confirmDelete = false }) { Text("取消") } },
            title = { Text("删除纪念空间") },
            text = { Text("删除后，${memorial.name}的照片、留言和时间轴都会一并删除，且无法恢复。") },
        )
    }
}
