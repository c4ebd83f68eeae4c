package com.taltalia.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.taltalia.app.ui.letter.LetterListScreen
import com.taltalia.app.ui.session.SessionViewModel

/** [LetterListScreen]. Opening a letter goes to `letter/{id}`; writing a new one goes to
 *  `letter_compose`. */
internal class LetterListDestination(
  private val session: SessionViewModel,
  private val nav: NavHostController,
) {
  @Composable
  operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
    // The first lambda puts the chosen letter id into the `letter/{id}` route; the second opens
    // compose, which takes no arguments.
    LetterListScreen(session, { id -> nav.navigate("letter/$id") }, { nav.navigate("letter_compose") })
  }
}
