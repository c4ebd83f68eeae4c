package com.taltalia.app.data.license

/**
 * Unlock-code redemption request.
 */
data class RedeemUnlockRequest(
    val code: String,
    val deviceId: String,
    val androidId: String? = null,
    val deviceModel: String? = null,
    val appVersionCode: Int? = null
)
