/*
 * Provides set-up helpers that talk to the business stub over OkHttp and Gson to register users,
 * create memorials and reminders, and write the token into the app's shared preferences.
 * SessionNavTest uses them to boot SessionViewModel either alone or under TaltaLiaApp. It checks
 * boot order, boot without a server, logout on a stale token, how failures are routed, bottom-bar
 * navigation, forced update and reminder notifications. The stub's shutdown rule has order 0, so
 * it wraps the compose rule and the stub stops only after the activity is gone.
 */
package com.taltalia.app.ui

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.taltalia.app.HostActivity
import com.taltalia.app.R
import com.taltalia.app.WAIT_MS
import com.taltalia.app.data.repository.ApiException
import com.taltalia.app.data.storage.StorageService
import com.taltalia.app.ui.session.SessionViewModel
import com.taltalia.app.ui.theme.TaltaLiaTheme
import com.taltalia.app.useStub
import com.taltalia.app.util.ApiError
import com.taltalia.app.util.needsForceUpdate
import com.taltalia.stub.BusinessStub
import java.io.File
import java.time.LocalDate
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Test set-up straight against the stand-in: the answer's JSON as a map. */
@Suppress("UNCHECKED_CAST")
internal fun call(base: String, method: String, path: String, body: Any? = null, token: String? = null): Map<String, Any?> {
    // Paths are written with no leading slash, so base must end with "/". A null body gives a
    // request with no body, as GET needs; any other body is sent as JSON.
    val req = Request.Builder().url(base + path)
        .method(method, body?.let { Gson().toJson(it).toRequestBody("application/json".toMediaType()) })
    token?.let { req.header("Authorization", "Bearer $it") }
    // use closes the response. The reply must be a JSON object, and Gson reads its numbers as
    // Double.
    OkHttpClient().newCall(req.build()).execute().use { return Gson().fromJson(it.body!!.string(), Map::class.java) as Map<String, Any?> }
}

/** Registers on the stand-in and stores the token on the device, onboarding seen. */
internal fun signIn(base: String, phone: String = "13800000000"): String {
    // Throws if the reply carries no token string.
    val token = call(base, "POST", "api/auth/register", mapOf("phone" to phone, "password" to "123456"))["token"] as String
    // commit writes synchronously, so the token is stored before the view model or the app reads
    // the preferences.
    prefs().edit().putString(StorageService.KEY_TOKEN, token).putBoolean(StorageService.KEY_ONBOARDING, true).commit()
    return token
}

/**
 * Returns the id of the memorial object in the reply.
 */
internal fun memorial(base: String, token: String, name: String) =
    (call(base, "POST", "api/memorials", mapOf("name" to name), token)["memorial"] as Map<*, *>)["id"] as String

/**
 * This must be the same file that StorageService reads, or the token would never reach the app.
 */
private fun prefs() = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("taltalia_prefs", Context.MODE_PRIVATE)

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class SessionNavTest {
    // Both fields are var because the force-update test replaces the stub. The shutdown rule reads
    // the field at teardown, so it stops whichever stub is current.
    private var stub = BusinessStub()
    private var base = stub.start()

    // The stand-in stops only after the activity is gone, so no call is cut off mid-way.
    @get:Rule(order = 0) val stop = object : ExternalResource() { override fun after() = stub.shutdown() }
    @get:Rule(order = 1) val rule = createAndroidComposeRule<HostActivity>()

    // The view model is scoped to the activity, so each call returns the same instance that
    // TaltaLiaApp uses.
    private fun session() = ViewModelProvider(rule.activity)[SessionViewModel::class.java]

    private fun startApp(): SessionViewModel {
        // Called before setContent so that the app's first requests go to this stub.
        useStub(base)
        rule.setContent { TaltaLiaTheme { TaltaLiaApp() } }
        return session()
    }

    /** Runs the main looper until [done] (the view model alone, with nothing composed). */
    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + WAIT_MS
        while (!done()) {
            // Fails with IllegalStateException after WAIT_MS.
            check(System.currentTimeMillis() < end) { "timed out" }
            // idle runs the tasks posted to the main looper. The sleep gives background work time
            // to finish between polls.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun shows(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test fun bootLoadsConfigThenRefreshesWithStoredToken() {
        val token = signIn(base)
        memorial(base, token, "外婆")
        // Set after signIn has stored the token but before session() creates the view model, which
        // starts booting at once.
        useStub(base)
        val vm = session()
        until { !vm.ui.value.booting }
        // Booting ends only after both steps: the config's announcement and the account's data are in.
        assertEquals("欢迎", vm.ui.value.announcements.single().title)
        assertEquals("外婆", vm.ui.value.memorials.single().name)
        assertEquals("13800000000", vm.ui.value.user?.phone)
    }

    @Test fun bootEndsWhenTheServerCannotBeReached() {
        signIn(base)
        // The base URL now points at a closed port, so every boot request fails.
        stub.shutdown()
        useStub(base)
        val vm = session()
        until { !vm.ui.value.booting }
        assertTrue(vm.ui.value.announcements.isEmpty())
    }

    @Test fun unauthorizedMeLogsOut() {
        // A token the stub never issued, so the account request is refused.
        prefs().edit().putString(StorageService.KEY_TOKEN, "stale").putBoolean(StorageService.KEY_ONBOARDING, true).commit()
        val vm = startApp()
        rule.waitUntil(WAIT_MS) { shows("每一份思念，都值得被安放") }
        assertNull(vm.ui.value.token)
        // Logging out must clear the stored token as well as the state.
        assertNull(prefs().getString(StorageService.KEY_TOKEN, null))
    }

    @Test fun quotaErrorOpensPaywallOtherErrorsShowDialog() {
        signIn(base)
        val vm = startApp()
        rule.waitUntil(WAIT_MS) { shows("今日上香") }
        // A plain exception returns false and shows its message in a dialog.
        rule.runOnIdle { assertFalse(vm.handleFailure(IllegalStateException("网络开小差了"))) }
        rule.waitUntil(WAIT_MS) { shows("网络开小差了") }
        // Dismisses the dialog so it cannot hide the next result.
        rule.onNodeWithText("好").performClick()
        // A quota ApiException returns true and opens the paywall with its own message instead of
        // the dialog.
        rule.runOnIdle { assertTrue(vm.handleFailure(ApiException(ApiError("今天的次数用完了", quotaExceeded = true)))) }
        rule.waitUntil(WAIT_MS) { shows("念·长明") }
        rule.onNodeWithText("今天的次数用完了").assertExists()
        assertFalse(shows("网络开小差了"))
    }

    @Test fun bottomBarTabsReachTheirScreens() {
        signIn(base)
        startApp()
        rule.waitUntil(WAIT_MS) { shows("今日上香") }
        // Each pair is a tab label and a text that only its screen shows. The loop ends back on
        // the home tab.
        listOf("纪念" to "纪念空间", "寄思念" to "悄悄信", "我" to "退出登录", "首页" to "今日上香").forEach { (tab, screen) ->
            rule.onNodeWithText(tab).performClick()
            rule.waitUntil(WAIT_MS) { shows(screen) }
        }
        assertFalse(shows("需要更新"))
    }

    @Test fun minimumVersionAboveThisBuildShowsForceUpdate() {
        // True only when the second version is above the first, compared part by part as numbers:
        // 10 beats 2 even though "10" sorts before "2" as text. Equal versions give false.
        assertFalse(needsForceUpdate("1.0.2", "1.0.2"))
        assertTrue(needsForceUpdate("1.0.2", "1.0.10"))
        stub.shutdown()
        // The new stub serves this config with minVersion 1.0.3 and no announcements.
        val dir = File("target/h4-config").apply { mkdirs() }
        File(dir, "app-config.json").writeText("""{"minVersion": "1.0.3", "announcements": []}""")
        stub = BusinessStub(dir)
        base = stub.start()
        startApp()
        rule.waitUntil(WAIT_MS) { shows("需要更新") }
        rule.onNodeWithText("当前版本过低，请更新到最新版本以继续使用").assertExists()
    }

    @Test fun refreshPostsTodaysRemindersOnly() {
        val token = signIn(base)
        val id = memorial(base, token, "外公")
        // An ISO date is "yyyy-MM-dd", so substring(5) keeps "MM-dd", the form reminders use.
        val md = { d: LocalDate -> d.toString().substring(5) }
        call(base, "POST", "api/reminders", mapOf("date" to md(LocalDate.now()), "type" to "anniversary", "title" to "外公的忌日", "memorialId" to id), token)
        call(base, "POST", "api/reminders", mapOf("date" to md(LocalDate.now().plusDays(1)), "type" to "birthday", "title" to "外公的生日", "memorialId" to id), token)
        useStub(base)
        val vm = session()
        until { !vm.ui.value.booting }
        val nm = rule.activity.getSystemService(NotificationManager::class.java)
        // single() fails if tomorrow's reminder was posted too, or if nothing was posted.
        val n = shadowOf(nm).allNotifications.single()
        assertEquals("外公的忌日", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(R.drawable.ic_stat_nian, n.smallIcon.resId)
    }
}
