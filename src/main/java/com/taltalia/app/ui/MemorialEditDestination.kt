package com.taltalia.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.taltalia.app.ui.memorial.MemorialEditorScreen
import com.taltalia.app.ui.memorial.MemorialViewModel
import com.taltalia.app.ui.session.SessionViewModel

/** [MemorialEditorScreen] in EDIT mode for the memorial id in the route. The loaded detail is
 *  used only when its id matches; both back and save pop the back stack, a delete pops the
 *  deleted memorial's detail too. */
internal class MemorialEditDestination(
  private val memorialVm: MemorialViewModel,
  private val session: SessionViewModel,
  private val nav: NavHostController,
) {
  @Composable
  operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
    // Without an id argument the route draws nothing.
    val id = entry.arguments?.getString("id") ?: return
    val detail = memorialVm.detail.value
    // The view model may still hold a memorial opened earlier; m is null unless the held detail
    // belongs to this route's id, so another memorial is never edited.
    val m = detail?.takeIf { it.id == id }
    MemorialEditorScreen(session, memorialVm, m, onBack = { nav.popBackStack() }, onDeleted = { nav.popBackStack("memorial/{id}", true) }) { nav.popBackStack() }
  }
}
