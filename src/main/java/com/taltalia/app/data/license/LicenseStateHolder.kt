/*
 * Holds the current license state and a one-shot pending auto-redeem code as process-wide state
 * flows, starting from Unknown and no code; callers write through the setters and observers
 * collect the read-only flows.
 */
package com.taltalia.app.data.license

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * In-process holder for the current [LicenseState].
 */
@Singleton
class LicenseStateHolder @Inject constructor() {
    private val _state = MutableStateFlow<LicenseState>(LicenseState.Unknown)
    val state: StateFlow<LicenseState> = _state.asStateFlow()

    fun set(next: LicenseState) { _state.value = next }

    // 暂存待自动兑换的卡码，读取一次即消费清空（一次性自动兑换）。
    private val _pendingAutoCode = MutableStateFlow<String?>(null)
    val pendingAutoCode: StateFlow<String?> = _pendingAutoCode.asStateFlow()

    fun setPendingAutoCode(code: String?) {
        // Blank or whitespace-only codes are stored as null, so a later consume returns null
        // rather than an empty code.
        _pendingAutoCode.value = code?.takeIf { it.isNotBlank() }
    }

    fun consumePendingAutoCode(): String? {
        val v = _pendingAutoCode.value
        _pendingAutoCode.value = null
        return v
    }

    /**
     * A snapshot read, so Unknown, NeedsUnlock and NeedsUpgrade all count as inactive.
     */
    val isActive: Boolean get() = _state.value is LicenseState.Active
}
