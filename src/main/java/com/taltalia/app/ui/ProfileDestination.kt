/*
 * Adapts the profile screen into a navigation destination, passing it the session and storage
 * service and binding its one callback to the paywall route.
 */
package com.taltalia.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.taltalia.app.data.storage.StorageService
import com.taltalia.app.ui.profile.ProfileScreen
import com.taltalia.app.ui.session.SessionViewModel

/** [ProfileScreen], which can open the `paywall` route. */
internal class ProfileDestination(
  private val session: SessionViewModel,
  private val storage: StorageService,
  private val nav: NavHostController,
) {
  @Composable
  operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
    // A plain navigate pushes paywall above profile, so the paywall's dismissal pop returns here.
    ProfileScreen(session, storage, { nav.navigate("paywall") })
  }
}
