/*
 * Composes LoginScreen by itself with a Hilt view model while the StandIn rule, at order 0, runs a
 * business stub around it. The tests type into fields found by label and tap buttons. They detect
 * sign-in through the token on the activity-scoped SessionViewModel and check the stub's stored
 * user directly. Covered are register then login, a wrong password, and when the login button is
 * enabled.
 */
package com.taltalia.app.ui.auth

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.ViewModelProvider
import com.taltalia.app.HostActivity
import com.taltalia.app.StandIn
import com.taltalia.app.WAIT_MS
import com.taltalia.app.ui.session.SessionViewModel
import com.taltalia.app.ui.theme.TaltaLiaTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Issue 6: LoginScreen against the business stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class LoginScreenTest {
    @get:Rule(order = 0) val standIn = StandIn()
    /**
     * A getter, so each read returns the rule's current stub.
     */
    private val stub get() = standIn.stub

    @get:Rule(order = 1) val rule = createAndroidComposeRule<HostActivity>()

    @Before fun start() {
        rule.setContent { TaltaLiaTheme { LoginScreen(hiltViewModel()) } }
    }

    private fun session() = ViewModelProvider(rule.activity)[SessionViewModel::class.java]

    /**
     * Requiring a set-text action keeps a label that also appears on a button or in a hint from
     * matching.
     */
    private fun field(label: String) = rule.onNode(hasText(label) and hasSetTextAction())

    /**
     * Clears first, so typing again replaces the text instead of appending to it.
     */
    private fun type(label: String, text: String) =
        field(label).apply { performTextClearance(); performTextInput(text) }

    private fun signedIn() = rule.waitUntil(WAIT_MS) { session().ui.value.token != null }

    @Test fun registerWithNicknameThenLogin() {
        rule.onNodeWithText("没有账号？去注册").performClick()
        type("手机号", "13800000001")
        type("密码（至少6位）", "secret1")
        type("昵称", "小林")
        rule.onNodeWithText("注册").performClick()
        signedIn()
        // Reads the stub's stored user to prove that the nickname was sent.
        assertEquals("小林", stub.user("13800000001")!!.nickname)

        // After logout only the password is retyped, so the phone typed while registering must
        // still be in the field.
        session().logout()
        rule.onNodeWithText("已有账号？去登录").performClick()
        type("密码（至少6位）", "wrong12")
        rule.onNodeWithText("登录").performClick()
        // A wrong password shows the error and leaves the session without a token.
        rule.waitUntil(WAIT_MS) { rule.onAllNodes(hasText("手机号或密码错误")).fetchSemanticsNodes().isNotEmpty() }
        assertNull(session().ui.value.token)

        type("密码（至少6位）", "secret1")
        rule.onNodeWithText("登录").performClick()
        signedIn()
    }

    /**
     * Enabled only with 11 digits and at least 6 characters. 10 digits with 6 characters is off,
     * 11 with 6 is on, and 11 with 5 is off.
     */
    @Test fun loginButtonNeedsElevenDigitsAndSixCharacters() {
        val button = rule.onNodeWithText("登录")
        type("手机号", "1380000000")
        type("密码（至少6位）", "secret")
        button.assertIsNotEnabled()
        type("手机号", "13800000001")
        button.assertIsEnabled()
        type("密码（至少6位）", "secre")
        button.assertIsNotEnabled()
        // Letters are dropped from the phone, so this is 10 digits again.
        type("手机号", "1380000000a")
        type("密码（至少6位）", "secret")
        button.assertIsNotEnabled()
    }
}
