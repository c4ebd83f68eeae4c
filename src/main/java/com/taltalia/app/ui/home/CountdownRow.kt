/*
 * Immutable value type pairing an id with two display strings.
 */
package com.taltalia.app.ui.home

internal data class CountdownRow(
    val id: String,
    val text: String,
    val subtitle: String,
)
