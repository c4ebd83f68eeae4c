/*
 * Registers a fresh user through SessionViewModel in @Before, after marking onboarding seen in the
 * preferences. It then drives the memorial screens inside TaltaLiaApp, reaching the
 * activity-scoped MemorialViewModel to create memorials and to read detail, photos and rituals.
 * Covered are creation with a yearly reminder and an edit, and the free tier's limit of one
 * memorial. Also covered are deletion behind a confirmation and a save made after the stub has
 * been shut down. The last test covers the detail's timeline, messages, photo upload and delete,
 * ritual, and a member-only invite.
 */
package com.taltalia.app.ui.memorial

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.taltalia.app.HostActivity
import com.taltalia.app.StandIn
import com.taltalia.app.until
import com.taltalia.app.data.model.MemorialWrite
import com.taltalia.app.ui.TaltaLiaApp
import com.taltalia.app.ui.session.SessionViewModel
import com.taltalia.app.ui.theme.TaltaLiaTheme
import java.io.ByteArrayInputStream
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Issue 8: the memorial list, editor and detail inside TaltaLiaApp, signed in on the business stand-in. */
@RunWith(RobolectricTestRunner::class)
class MemorialScreensTest {
    @get:Rule(order = 0) val standIn = StandIn()
    private val stub get() = standIn.stub
    @get:Rule(order = 1) val rule = createAndroidComposeRule<HostActivity>()
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private lateinit var session: SessionViewModel
    private lateinit var vm: MemorialViewModel

    @Before fun signIn() {
        // Written before setContent, so the app sees it on its first composition.
        ctx.getSharedPreferences("taltalia_prefs", Context.MODE_PRIVATE).edit()
            .putBoolean("has_seen_onboarding", true).commit()
        rule.setContent { TaltaLiaTheme { TaltaLiaApp() } }
        session = ViewModelProvider(rule.activity)[SessionViewModel::class.java]
        vm = ViewModelProvider(rule.activity)[MemorialViewModel::class.java]
        // The callback is empty; the test waits on the token instead.
        session.register("13800000001", "pw123456", "小明") {}
        rule.until { session.ui.value.token != null }
        waitFor("纪念")
    }

    /**
     * substring goes to both the wait and the returned node, so the two match the same way.
     */
    private fun waitFor(text: String, substring: Boolean = false): SemanticsNodeInteraction {
        rule.until { rule.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }
        return rule.onNodeWithText(text, substring)
    }

    /**
     * Callers pass false for nodes that are not in a scrolling container, such as the tab bar and
     * dialog buttons.
     */
    private fun tap(text: String, scroll: Boolean = true) = waitFor(text).apply { if (scroll) performScrollTo() }.performClick()

    private fun type(label: String, text: String) = rule.onNodeWithText(label).performScrollTo().performTextInput(text)

    /** A memorial made through the view model, opened from the list. */
    private fun openNew(name: String) {
        // The success callback refreshes the session, which is what puts the new memorial in the
        // list.
        vm.create(MemorialWrite(name, name), { session.refreshAll() }, {})
        rule.until { session.ui.value.memorials.any { it.name == name } }
        tap("纪念", false)
        tap(name)
        rule.until { vm.detail.value?.name == name }
    }

    @Test fun createWithReminderEditThenSecondOnFreeTierOpensPaywall() {
        tap("纪念", false)
        rule.onNodeWithContentDescription("新建纪念空间").performClick()
        type("TA的名字", "外婆")
        type("离开日期（YYYY-MM-DD，可选）", "2020-04-05")
        // The reminder option is labelled with the month and day of the typed date, and the
        // reminder is stored under that month and day.
        tap("每年 04-05 提醒我")
        tap("保存")
        rule.until { session.ui.value.reminders.any { it.date == "04-05" && it.memorial?.name == "外婆" } }

        // Saving a new memorial opens its detail.
        rule.until { vm.detail.value?.name == "外婆" }
        tap("编辑")
        rule.onNodeWithText("TA的名字").performTextReplacement("奶奶")
        tap("保存")
        // Waits both for the new name and for the editor to close before reading the screen.
        rule.until { vm.detail.value?.name == "奶奶" && rule.onAllNodes(hasText("TA的名字")).fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("奶奶").assertExists()

        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        waitFor("奶奶")
        rule.onNodeWithContentDescription("新建纪念空间").performClick()
        type("TA的名字", "外公")
        tap("保存")
        // The second memorial is refused on the free tier, and the list still holds only the
        // renamed one.
        waitFor("最多可创建 1 个纪念空间", substring = true)
        assertEquals(listOf("奶奶"), session.ui.value.memorials.map { it.name })
    }

    @Test fun deleteAsksFirstThenLeavesTheListEmpty() {
        openNew("外婆")
        tap("编辑")
        rule.onNodeWithContentDescription("删除").performClick()
        // Cancel must leave the memorial in place; the second delete is then confirmed.
        tap("取消", false)
        rule.onNodeWithContentDescription("删除").performClick()
        tap("删除", false)
        rule.until { session.ui.value.memorials.isEmpty() }
        waitFor("为TA建一个纪念空间 ›")
        rule.onNodeWithText("外婆").assertDoesNotExist()
    }

    @Test fun saveWithTheServerGoneShowsAnError() {
        tap("纪念", false)
        rule.onNodeWithContentDescription("新建纪念空间").performClick()
        type("TA的名字", "外婆")
        // The stub is stopped after typing but before saving, so the save fails and the error
        // dialog appears.
        stub.shutdown()
        tap("保存")
        rule.until { session.ui.value.error != null }
        rule.onNodeWithText("好").assertExists()
    }

    @Test fun detailRitualTimelineMessagePhotoAndInvite() {
        openNew("外婆")
        type("YYYY-MM-DD", "1950-01-01")
        type("事件标题", "出生")
        tap("添加事件")
        waitFor("出生")
        type("写给 TA 的话（仅你和管理者可见）", "想你")
        tap("发送留言")
        waitFor("想你")
        waitFor("小明 · ", substring = true)

        val uri = Uri.parse("content://test/p.jpg")
        // The fake picker result points at this URI, so the upload reads these three bytes.
        shadowOf(ctx.contentResolver).registerInputStream(uri, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        tap("上传")
        val started = shadowOf(rule.activity).nextStartedActivityForResult
        // Delivers the picker's result with the registered URI, as a chosen photo would arrive.
        rule.runOnUiThread { shadowOf(rule.activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri)) }
        rule.until { vm.photos.value.size == 1 }
        waitFor("长按照片可删除")
        // Text fields also have a long-click action, so they are excluded to leave only the photo.
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.OnLongClick) and !hasSetTextAction()).performScrollTo().performTouchInput { longClick() }
        tap("删除", false)
        rule.until { vm.photos.value.isEmpty() }

        tap("献花")
        // The server's ritual list must hold exactly one "flower".
        rule.until { vm.rituals.value.map { it.type } == listOf("flower") }
        waitFor("献花 · ", substring = true)
        // A reload still running from the photo's deletion can list the ritual before its own reply
        // arrives, so wait for the overlay that reply opens before letting it run out.
        waitFor("一束花送到了，外婆一定收到了")
        rule.mainClock.advanceTimeBy(5_000)

        // Inviting a co-manager is refused for a free user, with the membership message.
        type("手机号或用户ID", "13800000002")
        tap("发送邀请")
        waitFor("邀请共管人是会员功能", substring = true)
    }
}
