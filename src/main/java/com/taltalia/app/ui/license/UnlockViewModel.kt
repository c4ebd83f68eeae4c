/*
 * Drives the unlock screen. It exposes one UnlockUiState flow that is first filled from the remote
 * site config, then updated as the user edits and redeems an 8-character code. An auto code pushed
 * through the license state holder is consumed once, then normalized and submitted like typed
 * input.
 */
package com.taltalia.app.ui.license

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.taltalia.app.data.license.LicenseApi
import com.taltalia.app.data.license.LicenseException
import com.taltalia.app.data.license.LicenseService
import com.taltalia.app.data.license.LicenseStateHolder
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

@HiltViewModel
class UnlockViewModel @Inject constructor(
    private val licenseService: LicenseService,
    private val licenseStateHolder: LicenseStateHolder,
    private val licenseApi: LicenseApi,
) : ViewModel() {

    private val _state = MutableStateFlow(UnlockUiState())
    val state: StateFlow<UnlockUiState> = _state.asStateFlow()

    init {
        loadConfig()
        observePendingAutoCode()
    }

    /** Loads the WeChat id and unlock info URL from the site config, falling back to defaults. */
    private fun loadConfig() {
        viewModelScope.launch {
            // Any failure, missing body or missing config leaves the state untouched. A blank id,
            // or a URL not starting with "http", falls back to the defaults.
            val cfg = runCatching { licenseApi.siteConfig() }.getOrNull()?.body()?.config ?: return@launch
            _state.value = _state.value.copy(
                wechatId = cfg.wechatId?.takeIf { it.isNotBlank() } ?: DEFAULT_WECHAT_ID,
                unlockInfoUrl = cfg.unlockInfoUrl?.takeIf { it.startsWith("http") } ?: DEFAULT_INFO_URL,
            )
        }
    }

    /** Pre-fills and submits a pending auto code, clearing it so it is used only once. */
    private fun observePendingAutoCode() {
        viewModelScope.launch {
            licenseStateHolder.pendingAutoCode.filterNotNull().collect { code ->
                licenseStateHolder.setPendingAutoCode(null)
                onCodeChanged(code)
                submit()
            }
        }
    }

    fun onCodeChanged(value: String) {
        // Non-alphanumerics are removed after uppercasing, then the result is cut to 8 characters,
        // so "ab-12 cd34ef9" becomes "AB12CD34".
        val cleaned = value.uppercase(Locale.ROOT).replace(Regex("[^A-Z0-9]"), "").take(8)
        _state.value = _state.value.copy(code = cleaned, error = null)
    }

    fun submit() {
        val code = _state.value.code
        // The length check comes before the submitting guard, so a short code always shows an
        // error.
        if (code.length < 8) {
            _state.value = _state.value.copy(error = "请输入完整的 8 位解锁码")
            return
        }
        // Blocks a second redeem while one is still running.
        if (_state.value.submitting) return
        _state.value = _state.value.copy(submitting = true, error = null)
        viewModelScope.launch {
            licenseService.redeem(code)
                .onSuccess {
                    _state.value = _state.value.copy(submitting = false, success = true)
                }
                .onFailure { err ->
                    val msg = (err as? LicenseException)?.message ?: err.message ?: "激活失败"
                    // Uses the exception's message, or a fixed fallback when it has none.
                    _state.value = _state.value.copy(submitting = false, error = msg)
                }
        }
    }

    companion object {
        const val DEFAULT_WECHAT_ID = "unlock_helper"
        /**
         * trimEnd drops any trailing slash, so exactly one slash comes before "unlock-info".
         */
        val DEFAULT_INFO_URL =
            "https://unlock-api.example/".trimEnd('/') + "/unlock-info"
    }
}
