/*
 * Optional license record fields, each null when not supplied.
 */
package com.taltalia.app.data.license

data class LicenseSummary(
    val id: String? = null,
    val deviceId: String? = null,
    val createdAt: String? = null
)
