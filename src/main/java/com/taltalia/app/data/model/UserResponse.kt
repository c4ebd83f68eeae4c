/*
 * Wraps a single non-null User under the user property, with no default.
 */
package com.taltalia.app.data.model

data class UserResponse(
    val user: User
)
