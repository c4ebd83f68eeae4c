package com.taltalia.app

import android.content.Context
import android.os.Bundle
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.taltalia.stub.BusinessStub
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * Test host for the screens behind the licence gate: a Hilt-aware activity (the app's component,
 * hiltViewModel()) with nothing injected, registered in the test manifest by tools/android-res.sh.
 */
class HostActivity : ComponentActivity(), GeneratedComponentManagerHolder {
    private val manager by lazy { ActivityComponentManager(this) }

    override fun componentManager(): ActivityComponentManager = manager

    override fun generatedComponent(): Any = manager.generatedComponent()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val holder = manager.savedStateHandleHolder
        if (holder.isInvalid) holder.setExtras(defaultViewModelCreationExtras)
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory)
}

/** Points the app's business API at [baseUrl] (the "debug_api_base" setting NetworkModule reads). */
fun useStub(baseUrl: String) {
    ApplicationProvider.getApplicationContext<Context>()
        .getSharedPreferences("taltalia_prefs", Context.MODE_PRIVATE)
        .edit().putString("debug_api_base", baseUrl).commit()
}

/**
 * The business stand-in for one test, with the app pointed at it. As rule order 0, before the
 * compose rule, it stops only after the activity has closed, so no call is cut off mid-way.
 */
class StandIn : ExternalResource() {
    val stub = BusinessStub()
    val base = stub.start()

    override fun before() = useStub(base)

    override fun after() = stub.shutdown()
}

/** One ceiling for every wait in the tests: a cold, loaded first run meets it; a wait ends as soon as its condition holds. */
const val WAIT_MS = 30_000L

/** rule.waitUntil that also runs the main looper, where the stand-ins' replies and MainActivity's collectors resume. */
fun ComposeTestRule.until(cond: () -> Boolean) = waitUntil(WAIT_MS) { shadowOf(Looper.getMainLooper()).idle(); cond() }
