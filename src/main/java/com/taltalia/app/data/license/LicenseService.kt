package com.taltalia.app.data.license

import android.util.Log
import com.google.gson.Gson
import com.taltalia.app.data.storage.StorageService
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import retrofit2.Response

/**
 * Owns redeem / verify logic and writes the result into [LicenseStateHolder].
 */
@Singleton
class LicenseService @Inject constructor(
    private val api: LicenseApi,
    private val storage: StorageService,
    private val deviceIdProvider: DeviceIdProvider,
    private val stateHolder: LicenseStateHolder,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val _verifying = MutableStateFlow(false)
    val verifying: StateFlow<Boolean> = _verifying.asStateFlow()

    fun getLicenseToken(): String? =
        storage.getString(KEY_LICENSE_TOKEN)?.takeIf { it.isNotBlank() }

    fun getDeviceId(): String = deviceIdProvider.getDeviceId()

    /** Launches a verify in the background. */
    fun bootstrap() {
        scope.launch { verifyOnce() }
    }

    /**
     * Runs the verify if the last one was older than THROTTLE_MS.
     * Concurrent runs are deduplicated by `_verifying`.
     */
    fun verifyIfStale() {
        // A missing timestamp reads as 0, so a device never verified always runs. A clock set
        // earlier makes ageMs negative, which counts as fresh.
        val last = storage.getTimestampMs(KEY_LICENSE_LAST_VERIFY) ?: 0L
        val ageMs = System.currentTimeMillis() - last
        if (ageMs < THROTTLE_MS) return
        scope.launch { verifyOnce() }
    }

    /** Clears the stored license and marks the state as NeedsUnlock. */
    fun markNeedsUnlock(reason: String? = null) {
        Log.w(TAG, "license invalid: $reason")
        // Removing the timestamp with the token means a later offline grace cannot bring back
        // Active.
        clear()
        stateHolder.set(LicenseState.NeedsUnlock)
    }

    /** Marks the state as NeedsUpgrade with the given minimum version code. */
    fun markNeedsUpgrade(minVersionCode: Int) {
        Log.w(TAG, "force upgrade required, min=$minVersionCode")
        stateHolder.set(LicenseState.NeedsUpgrade(minVersionCode))
    }

    /**
     * User submits the unlock code. On success, persists the licenseToken
     * and flips state to Active. On failure propagates the mapped error message.
     */
    suspend fun redeem(rawCode: String): Result<Unit> = runCatching {
        // Example: "  ab12 " is sent as "AB12".
        val code = rawCode.trim().uppercase()
        val resp = api.redeem(
            RedeemUnlockRequest(code = code, deviceId = getDeviceId(), androidId = deviceIdProvider.getAndroidId(), deviceModel = deviceIdProvider.getDeviceModel(), appVersionCode = 3),
        )
        when {
            resp.code() == 426 -> {
                // Version gate: record the minimum version for the upgrade state
                val bodyMsg = resp.body() ?: resp.errorBody()?.let { runCatching { it.source().peek().readUtf8() }.getOrNull() }
                Log.w(TAG, "redeem rejected by version gate: $bodyMsg")
                // The state is set before the throw so observers see NeedsUpgrade even though
                // redeem fails; 0 when no minimum is found.
                stateHolder.set(LicenseState.NeedsUpgrade(extractMinVersion(resp, RedeemUnlockResponse::class.java) ?: 0))
                throw LicenseException("当前版本过低，请先升级到最新版后再激活。")
            }
            resp.code() == 429 -> throw LicenseException("尝试次数过多，请稍后再试。")
            !resp.isSuccessful -> {
                val err = errorBodyAs(resp, RedeemUnlockResponse::class.java)
                val reason = err?.reason ?: err?.error
                throw LicenseException(humanizeRedeemReason(reason))
            }
            resp.body() == null -> throw LicenseException("空响应")
            else -> {}
        }
        // Non-null here because the null body case threw above.
        val body = resp.body()!!
        val licenseToken = body.licenseToken ?: throw LicenseException("无效响应")
        saveLicense(licenseToken)
        // Stamping now makes verifyIfStale skip for the next 6 h and starts the offline grace from
        // this redeem.
        storage.setTimestampMs(KEY_LICENSE_LAST_VERIFY, System.currentTimeMillis())
        stateHolder.set(LicenseState.Active)
    }

    /** Force a fresh verify and return the resulting state. */
    suspend fun verifyNow(): LicenseState {
        verifyOnce()
        return stateHolder.state.value
    }

    fun clear() {
        storage.removeKey(KEY_LICENSE_TOKEN)
        storage.removeKey(KEY_LICENSE_LAST_VERIFY)
    }

    // ============================ internals ============================

    private suspend fun verifyOnce() {
        // If a verify is already running this returns at once without waiting, so verifyNow can
        // report the state from before that run finishes.
        if (_verifying.value) return
        _verifying.value = true
        try {
            val token = getLicenseToken()
            if (token.isNullOrBlank()) {
                // With no token the server is not asked.
                stateHolder.set(LicenseState.NeedsUnlock)
                return
            }
            val resp = try {
                api.verify(
                    VerifyLicenseRequest(licenseToken = token, deviceId = getDeviceId(), appVersionCode = 3),
                )
            } catch (e: Throwable) {
                Log.w(TAG, "verify network error: ${e.message}")
                // A thrown call keeps the stored token; only the age of the last successful verify
                // decides the state.
                applyOfflineGrace(token)
                return
            }
            if (resp.isSuccessful && resp.body() != null) {
                val body = resp.body()!!
                if (body.ok) {
                    storage.setTimestampMs(KEY_LICENSE_LAST_VERIFY, System.currentTimeMillis())
                    stateHolder.set(LicenseState.Active)
                } else {
                    when (body.statusCode) {
                        "FORCE_UPGRADE" -> stateHolder.set(
                            LicenseState.NeedsUpgrade(body.minSupportedVersionCode ?: 0),
                        )
                        "NEEDS_UNLOCK" -> markNeedsUnlock(body.reason)
                        else -> markNeedsUnlock(body.reason)
                    }
                }
            } else if (resp.code() == 426) {
                // Unlike NeedsUnlock, this keeps the stored token.
                stateHolder.set(LicenseState.NeedsUpgrade(extractMinVersion(resp, VerifyLicenseResponse::class.java) ?: 0))
            } else {
                // Other server errors fall back to the offline grace.
                applyOfflineGrace(token)
            }
        } finally {
            // Runs on every exit, including the early returns, so the flag is always released.
            _verifying.value = false
        }
    }

    /**
     * Applies the 7-day offline grace. If the last verify succeeded within
     * OFFLINE_GRACE_MS we stay Active; otherwise NeedsUnlock.
     */
    private fun applyOfflineGrace(token: String?) {
        val last = storage.getTimestampMs(KEY_LICENSE_LAST_VERIFY) ?: 0L
        val ageMs = System.currentTimeMillis() - last
        // A missing timestamp reads as 0 and never qualifies. Example: last success 3 days ago
        // stays Active; 8 days ago gives NeedsUnlock, with the token still stored.
        if (last > 0 && ageMs < OFFLINE_GRACE_MS) {
            stateHolder.set(LicenseState.Active)
        } else {
            stateHolder.set(LicenseState.NeedsUnlock)
        }
    }

    private fun saveLicense(token: String) {
        storage.setString(KEY_LICENSE_TOKEN, token)
    }

    private fun extractMinVersion(resp: Response<*>, type: Class<*>): Int? {
        val body = resp.body() ?: errorBodyAs(resp, type)
        return when (body) {
            is VerifyLicenseResponse -> body.minSupportedVersionCode
            is RedeemUnlockResponse -> body.minVersionCode
            else -> null
        }
    }

    /** Retrofit gives no body() on an error status; its JSON is read from errorBody, peeked so it stays readable. */
    private fun <T> errorBodyAs(resp: Response<*>, type: Class<T>): T? = runCatching {
        Gson().fromJson(resp.errorBody()?.source()?.peek()?.readUtf8(), type)
    }.getOrNull()

    /** Best-effort Chinese mapping for server `reason` strings. */
    private fun humanizeRedeemReason(reason: String?): String = when (reason) {
        "not_found" -> "解锁码不存在或已删除。"
        "revoked" -> "该解锁码已被撤销。"
        "expired" -> "该解锁码已过期。"
        "already_bound" -> "该解锁码已绑定其它设备，无法在本机使用。"
        "wrong_app" -> "这不是念的激活码。"
        "missing_fields", "missing_code", "missing_device" -> "请填写完整的解锁码。"
        null -> "激活失败，请检查解锁码或联系管理员。"
        else -> "激活失败，请检查解锁码或联系管理员。"
    }

    companion object {
        private const val TAG = "LicenseService"
        /**
         * 6 h = 21,600,000 ms.
         */
        private const val THROTTLE_MS = 6L * 60 * 60 * 1000L  // 6 h
        /**
         * 7 d = 604,800,000 ms.
         */
        private const val OFFLINE_GRACE_MS = 7L * 24 * 60 * 60 * 1000L  // 7 d

        const val KEY_LICENSE_TOKEN = "license_token"
        const val KEY_LICENSE_LAST_VERIFY = "license_last_verify_ms"
    }
}
