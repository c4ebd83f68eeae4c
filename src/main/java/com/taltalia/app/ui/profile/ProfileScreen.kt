/*
 * Builds the "me" tab, which shows the user card, subscription and menu, and everything that opens
 * from it. ProfileScreen owns all screen state as remembered MutableState objects. It passes them
 * to ProfileScreenContent and ProfileScreenDeleteButton, whose delegated vars read and write those
 * same objects, so a change made through either class recomposes this screen. A non-null webUrl
 * replaces the whole screen with a WebView. Otherwise the content is drawn and each dialog or
 * sheet appears while its flag or key is set. Account deletion takes two confirmations, and only
 * the second one calls the session.
 */
package com.taltalia.app.ui.profile

import android.content.Context
import android.webkit.WebView
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.taltalia.app.data.model.SubscriptionStatus
import com.taltalia.app.data.model.User
import com.taltalia.app.data.storage.StorageService
import com.taltalia.app.ui.components.MuteText
import com.taltalia.app.ui.components.ScreenScaffold
import com.taltalia.app.ui.components.TitleText
import com.taltalia.app.ui.session.SessionViewModel
import com.taltalia.app.ui.theme.Bg
import com.taltalia.app.ui.theme.Ink
import com.taltalia.app.util.maskPhone

/** 「我」页：用户卡片、订阅、菜单；昵称、说明面板、网页、退出与注销的弹窗都在这里。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileScreen(session: SessionViewModel, storage: StorageService, onPaywall: () -> Unit) {
    // Only user and subscription are read here. Both are passed to the content on each
    // recomposition.
    val ui by session.ui.collectAsState()
    val ctx = LocalContext.current
    // Each state lives in this composable and survives recomposition. The content object is
    // rebuilt on every pass but wraps these same instances.
    val nickInput = remember { mutableStateOf("") }
    val nickDialog = remember { mutableStateOf(false) }
    val sheet = remember { mutableStateOf<String?>(null) }
    val webUrl = remember { mutableStateOf<String?>(null) }
    // taps and debugUrl are only handed to the content object. Nothing in this function reads
    // them.
    val taps = remember { mutableStateOf(0) }
    val debugUrl = remember { mutableStateOf(false) }
    val logoutDialog = remember { mutableStateOf(false) }
    val deleteStep1 = remember { mutableStateOf(false) }
    val deleteStep2 = remember { mutableStateOf(false) }
    // Rebuilt on every recomposition, so it always carries the latest user, subscription and
    // context. It is invoked below with zero padding.
    val content = ProfileScreenContent(
        ui.user, LocalClipboardManager.current, ctx, onPaywall, ui.subscription, storage,
        nickInput, nickDialog, sheet, webUrl, taps, debugUrl, logoutDialog, deleteStep1,
    )

    // Copied into a local so the non-null value can be captured by the WebView factory.
    val url = webUrl.value
    if (url != null) {
        // System back closes the page instead of leaving the tab.
        BackHandler { webUrl.value = null }
        Column(Modifier.fillMaxSize().background(Bg)) {
            IconButton({ webUrl.value = null }) { Icon(Icons.Default.ArrowBack, null, tint = Ink) }
            // The factory runs only when the view is first created, so the page is loaded once per
            // opening.
            AndroidView({ WebView(it).apply { loadUrl(url) } }, Modifier.fillMaxSize())
        }
        // Returns before the scaffold, dialogs and sheet are composed, so none of them can show
        // over the page.
        return
    }

    ScreenScaffold { content(PaddingValues(0.dp)) }

    if (nickDialog.value) {
        AlertDialog(
            onDismissRequest = { nickDialog.value = false },
            confirmButton = {
                TextButton({
                    // A blank nickname is ignored, but the dialog closes either way. A non-blank
                    // one is sent trimmed.
                    if (nickInput.value.isNotBlank()) session.updateNickname(nickInput.value.trim())
                    nickDialog.value = false
                }) { Text("保存") }
            },
            dismissButton = { TextButton({ nickDialog.value = false }) { Text("取消") } },
            title = { Text("修改昵称") },
            text = {
                OutlinedTextField(
                    value = nickInput.value, onValueChange = { nickInput.value = it },
                    singleLine = true, label = { Text("昵称") },
                )
            },
        )
    }

    // The sheet key picks its text. "grief" and "help" have their own content, and any other key
    // shows the about text.
    sheet.value?.let { s ->
        ModalBottomSheet(onDismissRequest = { sheet.value = null }, containerColor = Bg) {
            Column(Modifier.fillMaxWidth().padding(start = 24.dp, end = 24.dp, bottom = 32.dp)) {
                when (s) {
                    "grief" -> {
                        TitleText("悲伤疏导", 18)
                        Spacer(Modifier.height(10.dp))
                        MuteText("失去至亲的痛，没有标准的期限。允许自己难过、哭泣、想念，这些都是爱的样子。")
                        MuteText("试着和信任的人说说TA，写一封信，或在这里为TA点一盏灯。")
                        MuteText("如果悲伤久久不散、影响了吃饭和睡眠，请联系专业的心理咨询师或当地心理援助热线。")
                    }
                    "help" -> {
                        TitleText("使用帮助", 18)
                        Spacer(Modifier.height(10.dp))
                        MuteText("纪念：为想念的人建一个纪念空间，上传照片、记录生平。")
                        MuteText("祭奠：在首页或纪念空间里献花、点灯、上香。")
                        MuteText("寄思念：写一封信给TA，也可以封存到某一天再打开。")
                        MuteText("家人共管：在纪念空间里输入对方的手机号或用户ID邀请TA。")
                    }
                    else -> {
                        TitleText("念", 18)
                        Spacer(Modifier.height(10.dp))
                        MuteText("思念有声，爱不曾远。")
                        MuteText("版本 1.0.2 (3)")
                    }
                }
            }
        }
    }

    // Each dialog clears its flag before acting, so it closes even if the action fails.
    if (logoutDialog.value) {
        AlertDialog(
            onDismissRequest = { logoutDialog.value = false },
            confirmButton = { TextButton({ logoutDialog.value = false; session.logout() }) { Text("退出") } },
            dismissButton = { TextButton({ logoutDialog.value = false }) { Text("取消") } },
            title = { Text("退出登录") },
            text = { Text("确定要退出当前账号吗？") },
        )
    }

    if (deleteStep1.value) {
        AlertDialog(
            onDismissRequest = { deleteStep1.value = false },
            confirmButton = { ProfileScreenDeleteButton(deleteStep1, deleteStep2)() },
            dismissButton = { TextButton({ deleteStep1.value = false }) { Text("取消") } },
            title = { Text("注销账号") },
            text = { Text("注销后，你的纪念空间、信件和照片都会被删除，且无法恢复。") },
        )
    }

    // Only this second dialog calls deleteAccount. The toast runs in its callback, using the
    // context captured above.
    if (deleteStep2.value) {
        AlertDialog(
            onDismissRequest = { deleteStep2.value = false },
            confirmButton = {
                TextButton({
                    deleteStep2.value = false
                    session.deleteAccount { Toast.makeText(ctx, "账号已注销", Toast.LENGTH_SHORT).show() }
                }) { Text("永久注销") }
            },
            dismissButton = { TextButton({ deleteStep2.value = false }) { Text("再想想") } },
            title = { Text("最后确认") },
            text = { Text("此操作不可撤销，确定永久注销账号吗？") },
        )
    }
}

/** 个人资料页的数据与状态，供 [ProfileScreenContent.invoke] 使用。 */
internal class ProfileScreenContent(
    val user: User?,
    val clip: ClipboardManager,
    val ctx: Context,
    val onPaywall: () -> Unit,
    val sub: SubscriptionStatus?,
    val storage: StorageService,
    nickInput: MutableState<String>,
    nickDialog: MutableState<Boolean>,
    sheet: MutableState<String?>,
    webUrl: MutableState<String?>,
    taps: MutableState<Int>,
    debugUrl: MutableState<Boolean>,
    logoutDialog: MutableState<Boolean>,
    deleteStep1: MutableState<Boolean>,
) {
    /**
     * Property delegation on MutableState: reading or assigning these vars reads or writes the
     * shared state's value. That is how the content class changes what ProfileScreen shows.
     */
    var nickInput by nickInput
    var nickDialog by nickDialog
    var sheet by sheet
    var webUrl by webUrl
    var taps by taps
    var debugUrl by debugUrl
    var logoutDialog by logoutDialog
    var deleteStep1 by deleteStep1
}

/** 注销两步确认的状态，供 [ProfileScreenDeleteButton.invoke] 使用。 */
internal class ProfileScreenDeleteButton(deleteStep1: MutableState<Boolean>, deleteStep2: MutableState<Boolean>) {
    /**
     * Delegates to the same two flags ProfileScreen checks, so a write here opens or closes its
     * dialogs.
     */
    var deleteStep1 by deleteStep1
    var deleteStep2 by deleteStep2
}

/** 用户卡片：昵称、脱敏手机号、可复制的用户ID。 */
@Composable
internal fun ProfileScreenUserCard(user: User?, clip: ClipboardManager, ctx: Context) {
    Column {
        // With no user the card shows a placeholder title, and the phone line is masked from an
        // empty string.
        TitleText(user?.nickname ?: "未登录", 18)
        Spacer(Modifier.height(4.dp))
        MuteText(maskPhone(user?.phone ?: ""))
        // The id row and its copy button appear only for a signed-in user.
        if (user != null) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                MuteText("ID：${user.id}", fontSize = 12)
                TextButton({
                    // Copies the full id, not a masked one.
                    clip.setText(AnnotatedString(user.id))
                    Toast.makeText(ctx, "用户ID已复制", Toast.LENGTH_SHORT).show()
                }) { Text("复制") }
            }
        }
    }
}
