/*
 * Immutable subscription plan record holding four display strings keyed by slug.
 */
package com.taltalia.app.ui.subscription

internal data class Plan(
  val slug: String,
  val name: String,
  val price: String,
  val hint: String,
)
