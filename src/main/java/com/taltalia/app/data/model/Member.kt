/*
 * Pairs a member id and role with a UserBrief; all default to null.
 */
package com.taltalia.app.data.model

data class Member(
    val id: String? = null,
    val role: String? = null,
    val user: UserBrief? = null
)
