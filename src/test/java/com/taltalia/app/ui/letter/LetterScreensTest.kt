/*
 * Signs a fixed phone into the StandIn stub, composes TaltaLiaApp and opens the letters tab. From
 * there it drives the composer, the list and its filters, the detail, sealing and deletion.
 * Free-tier limits, at most three letters and no sealing, must open the paywall with the server's
 * message. Tests that need sealing first mark the stub's user paid and refresh the subscription.
 */
package com.taltalia.app.ui.letter

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.taltalia.app.HostActivity
import com.taltalia.app.StandIn
import com.taltalia.app.until
import com.taltalia.app.ui.TaltaLiaApp
import com.taltalia.app.ui.signIn
import com.taltalia.app.ui.session.SessionViewModel
import com.taltalia.app.ui.theme.TaltaLiaTheme
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Issue 9: the letter list, composer and detail inside TaltaLiaApp, signed in on the business stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class LetterScreensTest {
    @get:Rule(order = 0) val standIn = StandIn()
    private val stub get() = standIn.stub
    private val base get() = standIn.base
    @get:Rule(order = 1) val rule = createAndroidComposeRule<HostActivity>()
    private lateinit var session: SessionViewModel

    /**
     * The order matters: the token is stored before composing so that the app boots signed in. The
     * wait for the subscription comes before dismissing the announcement and opening the tab.
     */
    @Before fun openLetters() {
        signIn(base, PHONE)
        rule.setContent { TaltaLiaTheme { TaltaLiaApp() } }
        session = ViewModelProvider(rule.activity)[SessionViewModel::class.java]
        rule.until { session.ui.value.subscription != null }
        tap("知道了")
        tap("寄思念")
        waitFor("悄悄信")
    }

    private fun has(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    /**
     * onNodeWithText fails if more than one node holds the text, so the text must be unique on
     * screen.
     */
    private fun waitFor(text: String): SemanticsNodeInteraction {
        rule.until { has(text) }
        return rule.onNodeWithText(text)
    }

    private fun tap(text: String) = waitFor(text).performClick()

    /**
     * Appends to whatever the field already holds.
     */
    private fun type(label: String, text: String) = rule.onNodeWithText(label).performTextInput(text)

    private fun paid() {
        stub.user(PHONE)!!.paid = true
        // The app reads the paid flag only on refresh, so the wait confirms that the new limits
        // have arrived.
        session.refreshSubscription()
        rule.until { session.ui.value.subscription?.limits?.canSealLetter == true }
    }

    /** Writes a letter from the list's button; [openAt] seals it. Ends when the composer has left. */
    private fun write(title: String, content: String = "想你", openAt: String? = null) {
        rule.onNodeWithContentDescription("写信").performClick()
        waitFor("标题（可不写）")
        type("标题（可不写）", title)
        type("对TA说的话", content)
        if (openAt != null) {
            // onNode needs exactly one toggleable node, which here is the composer's seal switch.
            rule.onNode(isToggleable()).performClick()
            type("开信日期（YYYY-MM-DD，可选）", openAt)
        }
        tap("寄出")
        // The composer has left once its send button is gone.
        rule.until { !has("寄出") }
    }

    @Test fun writtenLetterShowsInListAndOpens() {
        write("给妈妈", "今天包了饺子")
        waitFor("给妈妈")
        // An unsealed letter is received on the day it is written.
        waitFor("已收 ${LocalDate.now()}")
        // One letter of the free tier's three.
        waitFor("信件 1/3")
        tap("给妈妈")
        waitFor("今天包了饺子")
    }

    @Test fun filtersSplitSealedAndReceived() {
        paid()
        write("封好的", openAt = "2099-01-01")
        waitFor("封好的")
        write("寄出的")
        waitFor("寄出的")
        // The sealed letter's badge, shown because its open date lies far ahead.
        waitFor("封存中 · 未开")
        tap("封存中")
        rule.until { !has("寄出的") }
        assertTrue(has("封好的"))
        tap("已收信")
        rule.until { !has("封好的") }
        assertTrue(has("寄出的"))
        tap("全部")
        rule.until { has("封好的") && has("寄出的") }
    }

    @Test fun sealedLetterNotDueShowsServerMessage() {
        paid()
        write("二十年后", "到那天再读", openAt = "2099-01-01")
        tap("二十年后")
        // The detail of a letter that is not yet due shows the server's message with the open date
        // and hides the content.
        waitFor("这封信已封存，将在 2099-01-01 开启")
        assertFalse(has("到那天再读"))
    }

    @Test fun fourthLetterOnFreeTierOpensPaywall() {
        for (i in 1..3) { write("第${i}封"); waitFor("第${i}封") }
        write("第4封")
        waitFor("念·长明")
        assertEquals("最多可写 3 封信，升级后让思念没有限制", session.ui.value.paywallMessage)
        // The fourth letter is refused, so the list stays at three.
        assertEquals(3, session.ui.value.letters.size)
    }

    @Test fun sealingOnFreeTierOpensPaywall() {
        // In the composer the switch goes to the paywall instead of turning on.
        rule.onNodeWithContentDescription("写信").performClick()
        waitFor("标题（可不写）")
        rule.onNode(isToggleable()).performClick()
        waitFor("念·长明")
        // Two back presses leave the paywall and then the composer, returning to the list where
        // write() starts.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        // From the detail the server refuses and its message reaches the paywall.
        write("想封存")
        tap("想封存")
        type("开信日期（YYYY-MM-DD，可选）", "2099-01-01")
        // Sealing from the detail goes to the server, which refuses it on the free tier.
        tap("封存")
        waitFor("念·长明")
        assertEquals("信件封存是会员功能，升级后让思念没有限制", session.ui.value.paywallMessage)
    }

    @Test fun deleteRemovesLetter() {
        write("要删的")
        tap("要删的")
        rule.until { rule.onAllNodesWithContentDescription("删除").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription("删除").performClick()
        // Once the only letter is deleted, the list shows its first-letter prompt.
        waitFor("写第一封悄悄信 ›")
        assertFalse(has("要删的"))
        rule.until { session.ui.value.letters.isEmpty() }
    }

    private companion object { const val PHONE = "13800000009" }
}
