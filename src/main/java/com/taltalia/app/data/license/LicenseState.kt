package com.taltalia.app.data.license

/**
 * Client-side representation of the license status.
 */
sealed class LicenseState {
    /** We don't know yet. */
    data object Unknown : LicenseState()

    /** Active license; gates open. */
    data object Active : LicenseState()

    /** No valid license; an unlock is required. */
    data object NeedsUnlock : LicenseState()

    /** This build is below [minVersionCode]; an upgrade is required. */
    data class NeedsUpgrade(val minVersionCode: Int) : LicenseState()
}
