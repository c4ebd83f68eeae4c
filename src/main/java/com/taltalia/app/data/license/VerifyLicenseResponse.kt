/*
 * Result of license verification: status, reason, expiry and minimum supported version.
 */
package com.taltalia.app.data.license

import com.google.gson.annotations.SerializedName

data class VerifyLicenseResponse(
    val ok: Boolean = false,
    @SerializedName("code") val statusCode: String? = null,
    val reason: String? = null,
    val expiresAt: String? = null,
    val minSupportedVersionCode: Int? = null,
)
