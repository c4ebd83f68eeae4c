package com.taltalia.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.taltalia.app.ui.memorial.MemorialEditorScreen
import com.taltalia.app.ui.memorial.MemorialViewModel
import com.taltalia.app.ui.session.SessionViewModel

/** [MemorialEditorScreen] in CREATE mode, prefilled with the session's pending name and
 *  relationship. After saving it opens the new memorial, popping up to `memorials`. */
internal class MemorialEditorDestination(
  private val session: SessionViewModel,
  private val memorialVm: MemorialViewModel,
  private val nav: NavHostController,
) {
  @Composable
  operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
    val ui = session.ui.value
    // null selects CREATE mode. popUpTo("memorials") removes this editor before the new memorial
    // is pushed, so back from the memorial returns to the list.
    MemorialEditorScreen(session, memorialVm, null, ui.pendingName, ui.pendingRelationship, { nav.popBackStack() }) { id ->
      nav.navigate("memorial/$id") { popUpTo("memorials") }
    }
  }
}
