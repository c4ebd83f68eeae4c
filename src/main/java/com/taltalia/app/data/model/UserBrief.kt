/*
 * Holds a user's required id plus an optional nickname and avatar, both null by default.
 */
package com.taltalia.app.data.model

data class UserBrief(
    val id: String,
    val nickname: String? = null,
    val avatar: String? = null
)
