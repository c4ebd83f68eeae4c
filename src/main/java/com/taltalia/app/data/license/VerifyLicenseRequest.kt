/*
 * License verification payload; appVersionCode defaults to null when not supplied.
 */
package com.taltalia.app.data.license

data class VerifyLicenseRequest(
    val licenseToken: String,
    val deviceId: String,
    val appVersionCode: Int? = null,
)
