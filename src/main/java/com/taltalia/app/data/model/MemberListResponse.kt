/*
 * Wraps a list of Member entries, defaulting to an empty list.
 */
package com.taltalia.app.data.model

data class MemberListResponse(
    val members: List<Member> = emptyList()
)
