/*
 * Reports premium state, false by default, plus an optional plan, expiry time, usage and limits.
 */
package com.taltalia.app.data.model

data class SubscriptionStatus(
    val isPremium: Boolean = false,
    val plan: String? = null,
    val expiresAt: String? = null,
    val usage: Usage? = null,
    val limits: Limits? = null,
)
