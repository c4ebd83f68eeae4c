package com.taltalia.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.taltalia.app.ui.session.SessionViewModel
import com.taltalia.app.ui.subscription.PaywallScreen

/** [PaywallScreen]. Dismissal pops back to the previous entry; if there is nothing to pop, it
 *  navigates to Home. */
internal class PaywallDestination(
  private val session: SessionViewModel,
  private val nav: NavHostController,
) {
  /**
   * Dismissal clears the paywall state in the session before navigating away.
   */
  @Composable
  operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
    PaywallScreen(session, session.ui.value.paywallMessage) {
      session.dismissPaywall()
      // popBackStack returns false when nothing could be popped; navigating to Home then keeps the
      // user from being left on the paywall.
      if (!nav.popBackStack()) nav.navigate("home")
    }
  }
}
