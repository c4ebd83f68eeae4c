package com.taltalia.app.ui.profile

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.taltalia.app.HostActivity
import com.taltalia.app.StandIn
import com.taltalia.app.WAIT_MS
import com.taltalia.app.ui.TaltaLiaApp
import com.taltalia.app.ui.theme.TaltaLiaTheme
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The 「我」 tab of the app, signed in as a user registered on the business stand-in. */
@RunWith(RobolectricTestRunner::class)
class ProfileScreenTest {
    @get:Rule(order = 0) val standIn = StandIn()
    /**
     * This is a getter, so the stub is read from the rule at each use rather than once when the
     * test instance is built.
     */
    private val stub get() = standIn.stub
    @get:Rule(order = 1) val rule = createAndroidComposeRule<HostActivity>()
    /**
     * This number is used to register and to look up the user in the stub; the card test expects
     * it shown as 138****5678, with the middle four digits masked.
     */
    private val phone = "13812345678"
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val prefs = ctx.getSharedPreferences("taltalia_prefs", Context.MODE_PRIVATE)

    @Before fun signInAndOpenProfile() {
        val body = """{"phone":"$phone","password":"pw123456","nickname":"小念"}"""
            .toRequestBody("application/json".toMediaType())
        // The request blocks on the test thread, and body!! fails setup outright if the response
        // has no body.
        val json = OkHttpClient().newCall(Request.Builder().url(standIn.base + "api/auth/register").post(body).build())
            .execute().body!!.string()
        // Gson turns the reply into a plain Map, so the token arrives as a String and the user as
        // a nested map, which is serialised back to JSON for user_json.
        val auth = Gson().fromJson(json, Map::class.java)
        // commit() writes synchronously, so the values are stored before setContent launches the
        // UI that reads them.
        prefs.edit().putString("jwt", auth["token"] as String).putString("user_json", Gson().toJson(auth["user"]))
            .putBoolean("has_seen_onboarding", true).commit()
        rule.setContent { TaltaLiaTheme { TaltaLiaApp() } }
        // Waiting for the nickname confirms that the profile loaded as the registered user before
        // any test body runs.
        waitFor("我").performClick()
        waitFor("小念")
    }

    /**
     * onNodeWithText fails when several nodes carry the same text, so this suits only texts that
     * appear once.
     */
    private fun waitFor(text: String): SemanticsNodeInteraction {
        rule.waitUntil(WAIT_MS) { rule.onAllNodes(androidx.compose.ui.test.hasText(text)).fetchSemanticsNodes().isNotEmpty() }
        return rule.onNodeWithText(text)
    }

    /**
     * Rows are scrolled into view before the click, because lower rows of the profile may be off
     * screen. performScrollTo needs a scrollable ancestor.
     */
    private fun row(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    /**
     * This has no scroll step, so it is used for buttons in dialogs.
     */
    private fun tap(text: String) = rule.onNodeWithText(text).performClick()

    @Test fun userCardMasksPhoneCopiesIdAndEditsNickname() {
        rule.onNodeWithText("138****5678").assertExists()
        val id = stub.user(phone)!!.id
        waitFor("ID：$id")
        row("复制")
        // primaryClip!! fails the test when the copy row put nothing on the clipboard.
        val clip = ctx.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertEquals(id, clip.getItemAt(0).text.toString())

        row("小念")
        // hasSetTextAction picks the editor only if exactly one editable field is on screen after
        // the nickname row is tapped.
        rule.onNode(hasSetTextAction()).performTextReplacement("念念")
        tap("保存")
        waitFor("念念")
        // This checks that the new nickname reached the server, not only the UI.
        assertEquals("念念", stub.user(phone)!!.nickname)
    }

    @Test fun logoutAsksFirstThenShowsLogin() {
        // Cancelling the first confirmation must leave the profile in place; only the second run,
        // confirmed with 退出, clears the stored token.
        row("退出登录")
        tap("取消")
        rule.onNodeWithText("小念").assertExists()
        row("退出登录")
        tap("退出")
        waitFor("每一份思念，都值得被安放")
        assertNull(prefs.getString("jwt", null))
    }

    @Test fun deletionTakesTwoConfirmationsThenShowsLogin() {
        row("注销账号")
        tap("继续注销")
        // Backing out after the first confirmation keeps the account, which the phone lookup in
        // the stub proves before the deletion is tried again.
        tap("再想想")
        assertEquals(phone, stub.user(phone)?.phone)
        row("注销账号")
        tap("继续注销")
        tap("永久注销")
        waitFor("每一份思念，都值得被安放")
        assertNull(stub.user(phone))
    }

    @Test fun fifthTapOnAboutRevealsApiAddressSetting() {
        // Four taps must leave the address editor hidden; the fifth tap reveals it.
        repeat(4) { row("关于念") }
        rule.onNodeWithText("保存地址").assertDoesNotExist()
        row("关于念")
        // The address is only compared after it is saved; the test sends no request to it.
        rule.onNode(hasSetTextAction()).performScrollTo().performTextReplacement("http://127.0.0.1:9/")
        row("保存地址")
        assertEquals("http://127.0.0.1:9/", prefs.getString("debug_api_base", null))
    }

    @Test fun subscriptionCardOpensPaywall() {
        // The test passes once the paywall headline appears within WAIT_MS.
        row("升级念·长明")
        waitFor("让思念没有限制")
    }
}
