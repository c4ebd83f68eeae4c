/*
 * Adapts the memorial list screen into a navigation destination by binding its open and create
 * callbacks to routes on the shared controller.
 */
package com.taltalia.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.taltalia.app.ui.memorial.MemorialListScreen
import com.taltalia.app.ui.session.SessionViewModel

/** [MemorialListScreen]. Opening a memorial goes to `memorial/{id}`; creating one goes to
 *  `memorial_create`. */
internal class MemorialListDestination(
  private val session: SessionViewModel,
  private val nav: NavHostController,
) {
  @Composable
  operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
    // Each navigate call pushes a new entry, so going back from the opened or created memorial
    // returns here.
    MemorialListScreen(session, { id -> nav.navigate("memorial/$id") }, { nav.navigate("memorial_create") })
  }
}
