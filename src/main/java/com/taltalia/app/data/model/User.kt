/*
 * Describes a user: id is required, nickname defaults to "用户", and isPremium is nullable with a
 * default of false.
 */
package com.taltalia.app.data.model

data class User(
    val id: String,
    val phone: String? = null,
    val nickname: String = "用户",
    val avatar: String? = null,
    val isPremium: Boolean? = false,
    val createdAt: String? = null
)
