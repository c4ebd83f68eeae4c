/*
 * Drives the whole app under Robolectric on a 360×640dp screen, tapping through the onboarding
 * screens until the login screen appears, then reads the activity-scoped SessionViewModel to check
 * what the path left behind. The StandIn rule is ordered outside the compose rule, so its setup
 * runs before HostActivity launches. start() shows TaltaLiaApp and blocks until the first
 * onboarding text is displayed, so every test begins on that screen. The tests wait for the login
 * headline before they read the view model state.
 */
package com.taltalia.app.ui.onboarding

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.taltalia.app.HostActivity
import com.taltalia.app.StandIn
import com.taltalia.app.WAIT_MS
import com.taltalia.app.ui.TaltaLiaApp
import com.taltalia.app.ui.session.SessionViewModel
import com.taltalia.app.ui.theme.TaltaLiaTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Issue 6: the onboarding path from a fresh install to the login screen, through TaltaLiaApp. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class OnboardingLoginTest {
    /**
     * Order 0 makes this the outer rule, so its setup finishes before the compose rule starts the
     * activity, and its teardown runs after the activity is gone.
     */
    @get:Rule(order = 0) val standIn = StandIn()

    @get:Rule(order = 1) val rule = createAndroidComposeRule<HostActivity>()

    @Before fun start() {
        rule.setContent { TaltaLiaTheme { TaltaLiaApp() } }
        shown("有些人，走了")
    }

    /**
     * Looks up the instance in the activity's ViewModel store, so the assertions see the same
     * state the app uses only if TaltaLiaApp keeps its SessionViewModel in that same store.
     */
    private fun session() = ViewModelProvider(rule.activity)[SessionViewModel::class.java]

    /**
     * Polling with fetchSemanticsNodes does not throw while the text is still missing; waitUntil
     * itself fails the test once WAIT_MS passes.
     */
    private fun shown(text: String) = rule.waitUntil(WAIT_MS) {
        rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test fun pathEndsOnLoginWithPendingNameKept() {
        // Three taps on the plain 下一步 label come first; the later 下一步  → is a different text, so
        // onNodeWithText cannot confuse the two.
        repeat(3) { rule.onNodeWithText("下一步").performClick() }
        rule.onNodeWithText("亲人").performClick()
        rule.onNodeWithText("下一步  →").performClick()
        // The name carries leading and trailing spaces, and the assertion below expects the
        // trimmed "外婆".
        rule.onNode(hasSetTextAction()).performTextInput("  外婆 ")
        rule.onNodeWithText("为TA点亮第一盏灯").performClick()
        rule.onNodeWithText("去登录").performClick()

        shown("每一份思念，都值得被安放")
        val ui = session().ui.value
        assertTrue(ui.seenOnboarding)
        assertEquals("外婆" to "亲人", ui.pendingName to ui.pendingRelationship)
    }

    @Test fun skipLeavesNoPendingName() {
        // Skipping from the first screen means no name is ever typed, so the stored pending name
        // must stay empty even though onboarding counts as seen.
        rule.onNodeWithText("跳过").performClick()

        shown("每一份思念，都值得被安放")
        val ui = session().ui.value
        assertTrue(ui.seenOnboarding)
        assertEquals("", ui.pendingName)
    }
}
