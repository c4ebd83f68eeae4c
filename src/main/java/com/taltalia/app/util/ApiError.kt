/*
 * Error result with message; HTTP code 0 and no quota flag by default.
 */
package com.taltalia.app.util

public data class ApiError(
  val message: String,
  val quotaExceeded: Boolean = false,
  val http: Int = 0,
)
