/*
 * Runs the whole TaltaLiaApp, signed in on the StandIn rule's stub, and drives the home screen's
 * rituals. It checks that a single memorial's ritual is posted to the server and counted locally,
 * that several memorials bring up a chooser, and that no memorial leads to a create prompt. It
 * also checks that a free day's fourth ritual opens the paywall, and how StorageService advances
 * the streak.
 */
package com.taltalia.app.ui.home

import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.taltalia.app.HostActivity
import com.taltalia.app.StandIn
import com.taltalia.app.WAIT_MS
import com.taltalia.app.until
import com.taltalia.app.data.storage.StorageService
import com.taltalia.app.ui.TaltaLiaApp
import com.taltalia.app.ui.call
import com.taltalia.app.ui.memorial
import com.taltalia.app.ui.session.SessionViewModel
import com.taltalia.app.ui.signIn
import com.taltalia.app.ui.theme.TaltaLiaTheme
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class HomeTest {
    @get:Rule(order = 0) val standIn = StandIn()
    private val stub get() = standIn.stub
    private val base get() = standIn.base
    @get:Rule(order = 1) val rule = createAndroidComposeRule<HostActivity>()

    private fun shows(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * Waits for the home screen and checks that the first announcement appears twice. It then
     * dismisses the dialog so it cannot cover later taps.
     */
    private fun home(): SessionViewModel {
        rule.setContent { TaltaLiaTheme { TaltaLiaApp() } }
        val vm = ViewModelProvider(rule.activity)[SessionViewModel::class.java]
        rule.waitUntil(WAIT_MS) { shows("今日上香") }
        // The first announcement stands as the banner and as the dialog.
        assertEquals(2, rule.onAllNodesWithText("欢迎").fetchSemanticsNodes().size)
        rule.onNodeWithText("知道了").performClick()
        return vm
    }

    @Test fun oneMemorialRitualIsPostedAndCounted() {
        val token = signIn(base)
        val id = memorial(base, token, "外婆")
        val vm = home()
        // Waits for both memorials and subscription, so the ritual targets the one memorial and
        // the day's limit is known.
        rule.until { vm.ui.value.memorials.isNotEmpty() && vm.ui.value.subscription != null }
        rule.onNodeWithText("献花").performClick()
        rule.waitUntil(WAIT_MS) { shows("一束花送到了，外婆一定收到了") }
        // 1 / 3 means one ritual used out of a free day's three.
        rule.waitUntil(WAIT_MS) { shows("今日已点亮 1 / 3 支蜡烛") && shows("庄严成就 · 累计祭奠 1 次") }
        // The server's list for this memorial must hold exactly one ritual, of type "flower".
        assertEquals(listOf("flower"), (call(base, "GET", "api/memorials/$id/rituals", token = token)["rituals"] as List<*>).map { (it as Map<*, *>)["type"] })
        // The local record pairs the ritual type with the memorial's name, and the streak starts
        // at 1.
        assertEquals(listOf("flower" to "外婆"), vm.todayRitualRecords())
        assertEquals(1, vm.currentStreak())
    }

    @Test fun severalMemorialsAskWhich() {
        val token = signIn(base)
        // Marked paid before two memorials are made, because the free tier allows only one.
        stub.user("13800000000")!!.paid = true
        memorial(base, token, "外婆")
        memorial(base, token, "外公")
        val vm = home()
        rule.until { vm.ui.value.memorials.size == 2 }
        rule.onNodeWithText("⚡ 批量上香").performClick()
        // Two memorials make the batch button ask which one is meant, listing both names.
        rule.waitUntil(WAIT_MS) { rule.onAllNodesWithText("为谁", substring = true).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("外公").assertExists()
        rule.onNodeWithText("外婆").assertExists()
    }

    @Test fun noMemorialHintLeadsToCreate() {
        signIn(base)
        home()
        rule.onNodeWithText("点灯").performClick()
        // With no memorial, a ritual shows a hint instead of posting, and its button opens the
        // editor.
        rule.onNodeWithText("请先创建纪念馆").assertExists()
        rule.onNodeWithText("去创建").performClick()
        rule.waitUntil(WAIT_MS) { shows("TA的名字") }
    }

    @Test fun fourthRitualOfAFreeDayOpensPaywall() {
        val token = signIn(base)
        val id = memorial(base, token, "外婆")
        // Three candles posted straight to the server use up the free day's three, so the next tap
        // from the UI is refused.
        repeat(3) { call(base, "POST", "api/memorials/$id/rituals", mapOf("type" to "candle"), token) }
        val vm = home()
        rule.until { vm.ui.value.memorials.isNotEmpty() }
        rule.onNodeWithText("供果").performClick()
        rule.waitUntil(WAIT_MS) { shows("今天已祭奠 3 次，升级后让思念没有限制") }
        rule.onNodeWithText("念·长明").assertExists()
    }

    @Test fun streakKeepsOnSameDayGrowsAfterYesterdayRestartsAfterGap() {
        val storage = StorageService(ApplicationProvider.getApplicationContext<Context>())
        // Writes the stored day and count before each ritual so the three cases do not affect each
        // other.
        fun streakAfterRitual(lastDay: LocalDate, count: Int): Int {
            storage.setString(StorageService.KEY_STREAK_DAY, lastDay.toString())
            storage.setString(StorageService.KEY_STREAK_COUNT, count.toString())
            storage.recordTodayRitual("外婆", "candle")
            return storage.currentStreak()
        }
        val today = LocalDate.now()
        // Same day keeps 4, yesterday grows 4 to 5, and a gap of two days restarts at 1.
        assertEquals(4, streakAfterRitual(today, 4))
        assertEquals(5, streakAfterRitual(today.minusDays(1), 4))
        assertEquals(1, streakAfterRitual(today.minusDays(2), 4))
    }
}
