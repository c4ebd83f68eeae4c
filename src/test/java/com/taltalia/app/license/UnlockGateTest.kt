/*
 * Tests the licence gate with Robolectric against a LicenseStub server that each test class starts
 * as it is built and shuts down in @After. UnlockScreenTest composes UnlockScreen over a view
 * model that Gate builds from the stub's URL, then checks how typed codes are cleaned and how a
 * refused code is reported. MainActivityGateTest launches MainActivity, optionally with a deep
 * link, and waits for NeedsUnlock before each check. It then checks the route for each
 * LicenseState, the NeedsUpgrade state that a 426 reply sets, and a deep-linked code that is
 * redeemed exactly once.
 */
package com.taltalia.app.license

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.taltalia.app.HostActivity
import com.taltalia.app.MainActivity
import com.taltalia.app.WAIT_MS
import com.taltalia.app.until
import com.taltalia.app.data.license.LicenseState
import com.taltalia.app.ui.license.UnlockActivity
import com.taltalia.app.ui.license.UnlockScreen
import com.taltalia.app.ui.theme.TaltaLiaTheme
import com.taltalia.app.useStub
import com.taltalia.stub.BusinessStub
import com.taltalia.stub.LicenseStub
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Both classes expect this text, one on screen and one as the view model's error.
 */
private const val REFUSED = "解锁码不存在或已删除。" // LicenseService's message for the stand-in's "not_found"

/** Issue 3: the unlock screen on a hand-built UnlockViewModel, against the licence stand-in. */
@RunWith(RobolectricTestRunner::class)
class UnlockScreenTest {
    @get:Rule val rule = createAndroidComposeRule<HostActivity>()
    private val stub = LicenseStub()
    /**
     * JUnit makes a new instance for each test, so each test gets its own started stub and an
     * empty call log.
     */
    private val gate = Gate(stub.start())

    @After fun stop() = stub.shutdown()

    /**
     * The empty trailing lambda means whatever the screen reports through it is ignored here.
     */
    private fun show() = rule.setContent { TaltaLiaTheme { UnlockScreen(gate.viewModel()) {} } }

    /**
     * Polls the semantics tree for up to WAIT_MS until some node holds the text. waitUntil throws
     * on timeout, which fails the test.
     */
    private fun shown(text: String) = rule.waitUntil(WAIT_MS) {
        rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * "ab-12 c" becomes "AB12C": the dash and the space are dropped and the letters are
     * upper-cased. Five characters is short of eight, so the click shows the length prompt and
     * nothing is sent.
     */
    @Test fun typedCodeIsCleanedAndShortCodeRefusedBeforeAnyCall() {
        show()
        rule.onNode(hasSetTextAction()).performTextInput("ab-12 c")
        rule.onNodeWithText("AB12C").assertExists()
        rule.onNodeWithText("激活").performClick()
        rule.onNodeWithText("请输入完整的 8 位解锁码").assertExists()
        // Counting the stub's logged paths proves that the length check ran on the device.
        assertEquals(0, stub.calls.count { it.endsWith("/redeem") })
    }

    @Test fun refusedRedeemShowsTheMappedMessage() {
        show()
        // Waits for this text before typing, so input goes into a screen that has settled.
        shown("获取解锁码请添加微信：license_stub")
        // Eight characters pass the length check, so this code is sent and the stub refuses it.
        rule.onNode(hasSetTextAction()).performTextInput("ab12cd34")
        rule.onNodeWithText("激活").performClick()
        shown(REFUSED)
    }
}

/** Issue 3: MainActivity's routes for each licence state, its deep link, and a redeem's 426. */
@RunWith(RobolectricTestRunner::class)
class MainActivityGateTest {
    /**
     * The rule is empty because ActivityScenario launches MainActivity, not the rule.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val stub = LicenseStub()
    private val url = stub.start()
    private var scenario: ActivityScenario<MainActivity>? = null

    // The activity is closed before the next test, so its composition does not outlive this one.
    @After fun stop() { scenario?.close(); stub.shutdown() }

    private fun launch(link: String? = null): MainActivity {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        // setAction returns the same Intent, so the URI is set on the intent that is launched,
        // which turns it into a VIEW deep link.
        if (link != null) intent.setAction(Intent.ACTION_VIEW).data = Uri.parse(link)
        lateinit var main: MainActivity
        scenario = ActivityScenario.launch<MainActivity>(intent).onActivity { main = it }
        // Returns only once the holder reports NeedsUnlock, so every test starts at the gate.
        rule.waitUntil(WAIT_MS) { main.licenseStateHolder.state.value == LicenseState.NeedsUnlock }
        return main
    }

    private fun shown(text: String) = rule.until { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    @Test fun eachLicenceStateChoosesItsRoute() {
        val business = BusinessStub()
        useStub(business.start())
        val main = launch()
        shown("思念有声，爱不曾远")
        // nextStartedActivity removes the intent it returns, so the null check on the next line
        // shows that UnlockActivity was started only once.
        assertEquals(UnlockActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        assertNull(shadowOf(main).nextStartedActivity)

        // A redeem answered 426 moves the app to the force-upgrade screen.
        val srv = server(status(426, """{"minVersionCode":5}"""))
        // This Gate shares the activity's holder, so the 426 from this server changes the state
        // that the activity observes.
        runBlocking { Gate(srv.url("/").toString(), main.licenseStateHolder).service.redeem("ab12cd34") }
        // The body's minVersionCode of 5 is carried into NeedsUpgrade(5) and shown on the upgrade
        // screen.
        assertEquals(LicenseState.NeedsUpgrade(5), main.licenseStateHolder.state.value)
        shown("最低支持版本：5")
        rule.onNodeWithText("退出").assertExists()

        // Sets Active on the holder directly with no server call, then waits for the app's first
        // screen.
        main.licenseStateHolder.set(LicenseState.Active)
        shown("有些人，走了") // TaltaLiaApp, first onboarding page
        srv.shutdown()
        business.shutdown()
    }

    @Test fun deepLinkCodeIsFilledInAndSubmittedOnce() {
        val main = launch("taltalia://app/unlock?code=ab12-cd34")
        // The link reaches this view model only through the shared holder, so it must take the
        // pending code from the holder.
        val vm = Gate(url, main.licenseStateHolder).viewModel()
        rule.until { vm.state.value.error != null }
        assertEquals("AB12CD34", vm.state.value.code)
        assertEquals(REFUSED, vm.state.value.error)
        // The pending code is cleared once it is used, which keeps it from being redeemed a second
        // time.
        assertNull(main.licenseStateHolder.pendingAutoCode.value)
        // Exactly one redeem, even though the deep link was both launched and read by this view
        // model.
        assertEquals(1, stub.calls.count { it.endsWith("/redeem") })
    }
}
