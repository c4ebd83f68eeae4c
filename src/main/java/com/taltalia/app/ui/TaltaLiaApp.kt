/*
 * Picks the app's top-level screen from the session's UI state and hosts the signed-in navigation
 * graph. TaltaLiaApp collects session.ui and chooses the launch, onboarding, login or main screen
 * in that order of priority. On top of that screen it can draw a fading launch overlay and a
 * blocking upgrade screen. MainNav owns one NavController and one memorial, letter and home view
 * model, all shared by every destination, and shows the bottom bar only on the tab routes. Session
 * state also drives navigation: a pending name opens the memorial creator, a paywall message opens
 * the paywall, and an error shows a dialog.
 */
package com.taltalia.app.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.taltalia.app.data.storage.StorageService
import com.taltalia.app.ui.auth.LoginScreen
import com.taltalia.app.ui.home.HomeScreen
import com.taltalia.app.ui.home.HomeViewModel
import com.taltalia.app.ui.launch.LaunchScreen
import com.taltalia.app.ui.letter.ComposeLetterScreen
import com.taltalia.app.ui.letter.LetterDetailScreen
import com.taltalia.app.ui.letter.LetterViewModel
import com.taltalia.app.ui.license.ForceUpgradeScreen
import com.taltalia.app.ui.memorial.MemorialDetailScreen
import com.taltalia.app.ui.memorial.MemorialViewModel
import com.taltalia.app.ui.onboarding.OnboardingScreen
import com.taltalia.app.ui.session.SessionViewModel
import com.taltalia.app.ui.theme.Bg
import kotlinx.coroutines.delay

/**
 * Each tab's route must equal a composable route in MainNav's NavHost, because bar visibility and
 * the selected tab both come from comparing the current route string with it.
 */
private class Tab(val route: String, val label: String, val icon: ImageVector)

/**
 * The list order is the left-to-right order of the bottom bar, and these four routes are the only
 * ones on which the bar appears.
 */
private val Tabs = listOf(
    Tab("home", "首页", Icons.Default.Home),
    Tab("memorials", "纪念", Icons.Default.LocalFireDepartment),
    Tab("letters", "寄思念", Icons.Default.Email),
    Tab("profile", "我", Icons.Default.Person),
)

@Composable
fun TaltaLiaApp(
    session: SessionViewModel = hiltViewModel(),
    storage: StorageService = hiltViewModel<StorageVm>().storage,
) {
    val ui by session.ui.collectAsState()
    val ctx = LocalContext.current
    /**
     * Starts true and is only ever set to false, so the overlay below fades out once after booting
     * ends.
     */
    var showLaunch by remember { mutableStateOf(true) }

    // Hide launch screen after a brief delay when booting completes
    LaunchedEffect(ui.booting) {
        // Keyed on booting, so the effect restarts whenever it flips. If booting turns true again
        // during the 400 ms wait, the coroutine is cancelled and showLaunch stays true.
        if (!ui.booting) { delay(400); showLaunch = false }
    }

    Box(Modifier.fillMaxSize()) {
        // Branch order sets priority: onboarding is shown before login even when a token exists,
        // and a null or blank token counts as signed out.
        when {
            ui.booting -> LaunchScreen()
            !ui.seenOnboarding -> OnboardingScreen(session)
            ui.token.isNullOrBlank() -> LoginScreen(session)
            else -> MainNav(session, storage)
        }
        // While booting, the `when` already shows LaunchScreen, so this copy is hidden. Once
        // booting ends, the next screen is composed underneath while this copy covers it for the
        // 400 ms delay and then fades out.
        AnimatedVisibility(visible = showLaunch && !ui.booting, enter = fadeIn(), exit = fadeOut()) {
            LaunchScreen()
        }
        // Force upgrade modal
        if (ui.forceUpdateRequired) {
            // Drawn last in the Box so it covers whatever screen is below. With showExit false and
            // an empty onExit, opening the download with ACTION_VIEW is the only action, using
            // forceUpdateUrl or a fixed fallback when that is null.
            ForceUpgradeScreen(
                minVersionCode = 0,
                onDownload = {
                    ctx.startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse(ui.forceUpdateUrl ?: "https://updates.example/downloads/app-release.apk"))
                    )
                },
                onExit = {},
                title = "需要更新",
                message = "当前版本过低，请更新到最新版本以继续使用",
                buttonLabel = "前往更新",
                showExit = false,
            )
        }
    }
}

@Composable
private fun MainNav(session: SessionViewModel, storage: StorageService) {
    // The back stack lives only while MainNav is composed, so leaving the main branch, for example
    // when the token becomes blank, discards it.
    val nav = rememberNavController()
    val ui by session.ui.collectAsState()
    // These are obtained once at MainNav scope rather than per destination, so detail, create and
    // edit screens share one MemorialViewModel, and compose and letter detail share one
    // LetterViewModel.
    val memorialVm = hiltViewModel<MemorialViewModel>()
    val letterVm = hiltViewModel<LetterViewModel>()
    val homeVm = hiltViewModel<HomeViewModel>()
    // The entry is null before the graph is set, so route falls back to "home", the start
    // destination. For routes with arguments this is the pattern, such as "memorial/{id}", not the
    // filled-in path.
    val route = nav.currentBackStackEntryAsState().value?.destination?.route ?: "home"
    val showBar = Tabs.map { it.route }.contains(route)
    // launchSingleTop stops repeated paywall requests from stacking a second paywall entry when
    // one is already on top.
    val openPaywall = { nav.navigate("paywall") { launchSingleTop = true } }

    // Auto-navigate to memorial_create when logged in and pendingName is set
    LaunchedEffect(ui.pendingName, ui.token) {
        // For example, if pendingName is set before login, this fires once the token becomes
        // non-blank and opens the creator.
        if (!ui.token.isNullOrBlank() && ui.pendingName.isNotBlank()) {
            nav.navigate("memorial_create")
        }
    }

    // Auto-navigate to paywall when paywallMessage is non-null
    LaunchedEffect(ui.paywallMessage) {
        // Keyed only on paywallMessage, so the same message twice does not navigate again. The
        // route check uses the value captured at composition and skips navigating when the paywall
        // is already current.
        if (ui.paywallMessage != null && route != "paywall") {
            openPaywall()
        }
    }

    Scaffold(
        containerColor = Bg,
        bottomBar = {
            if (showBar) {
                NavigationBar(containerColor = Color.White) {
                    Tabs.forEach { tab ->
                        NavigationBarItem(
                            selected = route == tab.route,
                            onClick = {
                                nav.navigate(tab.route) {
                                    // Pops back to the start destination while saving the popped
                                    // screens' state, and restoreState brings back the chosen
                                    // tab's saved stack, so each tab keeps its own history.
                                    popUpTo(nav.graph.startDestinationId) { saveState = true }
                                    launchSingleTop = true
                                    restoreState = true
                                }
                            },
                            icon = { Icon(tab.icon, null) },
                            label = { Text(tab.label) },
                        )
                    }
                }
            }
        },
    ) { pad ->
        NavHost(nav, startDestination = "home", modifier = Modifier.padding(pad)) {
            composable("home") {
                HomeScreen(
                    session = session,
                    homeVm = homeVm,
                    onCreateMemorial = { nav.navigate("memorial_create") },
                    onOpenMemorial = { id -> nav.navigate("memorial/$id") },
                    onOpenPaywall = openPaywall,
                )
            }
            // Each builder takes the session and controller and returns a function that is invoked
            // with this destination scope and back stack entry.
            composable("memorials") { MemorialListDestination(session, nav)(this, it) }
            composable("letters") { LetterListDestination(session, nav)(this, it) }
            composable("profile") { ProfileDestination(session, storage, nav)(this, it) }
            composable("memorial_create") { MemorialEditorDestination(session, memorialVm, nav)(this, it) }
            composable("memorial_edit/{id}", arguments = listOf(navArgument("id") { type = NavType.StringType })) {
                MemorialEditDestination(memorialVm, session, nav)(this, it)
            }
            composable("memorial/{id}", arguments = listOf(navArgument("id") { type = NavType.StringType })) {
                // If the id argument is absent, the entry renders nothing.
                val id = it.arguments?.getString("id") ?: return@composable
                MemorialDetailScreen(
                    session = session,
                    vm = memorialVm,
                    id = id,
                    onOpenLetter = { lid -> nav.navigate("letter/$lid") },
                    onComposeLetter = { nav.navigate("letter_compose/$id") },
                    onEdit = { nav.navigate("memorial_edit/$id") },
                    onPaywall = openPaywall,
                )
            }
            // Composing without a memorial route argument passes a null preMemorialId. The route
            // below passes the id from the path instead.
            composable("letter_compose") {
                ComposeLetterScreen(
                    session = session,
                    vm = letterVm,
                    preMemorialId = null,
                    onBack = { nav.popBackStack() },
                    onPaywall = openPaywall,
                )
            }
            composable("letter_compose/{memorialId}", arguments = listOf(navArgument("memorialId") { type = NavType.StringType })) {
                ComposeLetterScreen(
                    session = session,
                    vm = letterVm,
                    preMemorialId = it.arguments?.getString("memorialId"),
                    onBack = { nav.popBackStack() },
                    onPaywall = openPaywall,
                )
            }
            // Same early return as the memorial route when the id argument is missing.
            composable("letter/{id}", arguments = listOf(navArgument("id") { type = NavType.StringType })) {
                LetterDetailScreen(
                    id = it.arguments?.getString("id") ?: return@composable,
                    session = session,
                    vm = letterVm,
                    onBack = { nav.popBackStack() },
                    onPaywall = openPaywall,
                )
            }
            // Target of openPaywall, which every screen receives for its paywall callback.
            composable("paywall") { PaywallDestination(session, nav)(this, it) }
        }
    }
    // Drawn after the Scaffold so the dialog sits above the main UI. It stays while ui.error is
    // non-null, and both dismissal and the button call consumeError.
    ui.error?.let { msg ->
        AlertDialog(
            onDismissRequest = { session.consumeError() },
            confirmButton = {
                TextButton(onClick = { session.consumeError() }) { Text("好") }
            },
            title = {},
            text = { Text(msg) },
        )
    }
}
