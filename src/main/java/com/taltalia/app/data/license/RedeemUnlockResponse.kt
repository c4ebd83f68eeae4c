package com.taltalia.app.data.license

/**
 * Unlock-code redemption response.
 */
data class RedeemUnlockResponse(
    val licenseToken: String? = null,
    val expiresAt: String? = null,
    val license: LicenseSummary? = null,
    val error: String? = null,
    val reason: String? = null,
    val code: String? = null,
    val minVersionCode: Int? = null
)
