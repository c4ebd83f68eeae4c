package com.taltalia.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.taltalia.app.data.license.LicenseService
import com.taltalia.app.data.license.LicenseState
import com.taltalia.app.data.license.LicenseStateHolder
import com.taltalia.app.ui.TaltaLiaApp
import com.taltalia.app.ui.launch.LaunchScreen
import com.taltalia.app.ui.license.ForceUpgradeScreen
import com.taltalia.app.ui.license.UnlockActivity
import com.taltalia.app.ui.theme.TaltaLiaTheme
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    @Inject lateinit var licenseService: LicenseService
    @Inject lateinit var licenseStateHolder: LicenseStateHolder

    // Hold the system splash (the real launcher window) until the first route resolves, so the user
    // goes straight from the launcher icon to the resolved UI with no white screen. The keep-on-screen
    // condition reads the injected holder lazily, so it is only evaluated after super.onCreate().
    // Best-effort: must never throw.
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            installSplashScreen().setKeepOnScreenCondition {
                !isReady || licenseStateHolder.state.value is LicenseState.Unknown
            }
        } catch (e: Exception) {
            Log.e("MainActivity", "splash failed", e)
        }
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        extractAutoUnlockCode(intent)?.let { licenseStateHolder.setPendingAutoCode(it) }
        // Verification starts here. LaunchScreen is shown by the UI logic meanwhile — no blank/black screen.
        licenseService.bootstrap()

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                licenseStateHolder.state.collect { handleLicenseState(it) }
            }
        }
        // First frame is about to be composed → dismiss the splash (the launcher window), handing
        // off to the resolved route (main UI / unlock / upgrade) with no gap.
        isReady = true
        setContent {
            TaltaLiaTheme {
                when (val state = licenseStateHolder.state.collectAsState().value) {
                    is LicenseState.Active -> TaltaLiaApp()
                    is LicenseState.NeedsUpgrade -> ForceUpgradeScreen(
                        minVersionCode = state.minVersionCode,
                        onDownload = {
                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://app.example/downloads/TaltaLia-release.apk")
                                )
                            )
                        },
                        onExit = { finishAndRemoveTask() },
                    )
                    // Unknown → LaunchScreen, never black. NeedsUnlock also shows LaunchScreen
                    // underneath while UnlockActivity is presented on top.
                    LicenseState.NeedsUnlock, LicenseState.Unknown -> LaunchScreen()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Revalidate on return if the license check is stale.
        licenseService.verifyIfStale()
        unlockShowing = false
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        extractAutoUnlockCode(intent)?.let {
            licenseStateHolder.setPendingAutoCode(it)
            // The activity may already be in this state — the state Flow only emits on VALUE change,
            // so NeedsUnlock→NeedsUnlock won't re-fire collect. Reset the dedupe flag and replay
            // NeedsUnlock so UnlockActivity is pushed again with the new pendingAutoCode
            // (otherwise the new code never gets auto-filled).
            if (licenseStateHolder.state.value is LicenseState.NeedsUnlock) {
                unlockShowing = false
                handleLicenseState(LicenseState.NeedsUnlock)
            }
        }
    }

    /** Deep link taltalia://app/unlock?code=... — returns the non-blank code, or null. */
    private fun extractAutoUnlockCode(intent: Intent?): String? {
        val data = intent?.data ?: return null
        if (data.scheme?.lowercase() != "taltalia") return null
        if (data.host?.lowercase() != "app") return null
        if (data.path.orEmpty().trim('/').split('/').firstOrNull()?.lowercase() != "unlock") return null
        val code = data.getQueryParameter("code")
        return if (code.isNullOrBlank()) null else code
    }

    /** Deduplicate: only push UnlockActivity once on entering NeedsUnlock; reset on Active. */
    private var unlockShowing = false

    private var isReady by mutableStateOf(false)

    private fun handleLicenseState(state: LicenseState) {
        when (state) {
            is LicenseState.NeedsUnlock -> {
                if (!unlockShowing) {
                    unlockShowing = true
                    startActivity(
                        Intent(this, UnlockActivity::class.java)
                            .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    )
                }
            }
            is LicenseState.Active -> unlockShowing = false
            else -> Unit
        }
    }

}
