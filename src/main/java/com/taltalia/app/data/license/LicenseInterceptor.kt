/*
 * Adds platform, version code and persistent device ID headers to every outgoing OkHttp request,
 * and adds the license token to requests outside the unlock paths. For those same requests, the
 * response then drives the license state: a 401 marked NEEDS_UNLOCK calls markNeedsUnlock, a 426
 * calls markNeedsUpgrade with a parsed minimum version, and any success moves an Unknown state to
 * Active. LicenseService is injected through Lazy, so it is resolved only when a request first
 * needs it.
 */
package com.taltalia.app.data.license

import dagger.Lazy
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.Interceptor
import okhttp3.Response

/**
 * OkHttp Interceptor：注入设备标识与 License token 头；并根据 401/426 更新解锁状态。
 */
@Singleton
class LicenseInterceptor @Inject constructor(
    private val deviceIdProvider: DeviceIdProvider,
    private val licenseService: Lazy<LicenseService>,
    private val stateHolder: LicenseStateHolder,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()

        // 解锁接口自身的请求不附带 License token，也不参与状态派发
        val isLicenseRequest = original.url.encodedPath.contains("/api/android/unlock/")

        val builder = original.newBuilder()
            .header("X-App-Platform", "android")
            .header("X-App-VersionCode", "3")
            .header("X-Device-Id", deviceIdProvider.getDeviceId())

        if (!isLicenseRequest) {
            // 其他请求附带 License token（如有）
            val token = licenseService.get().getLicenseToken()
            // A caller-supplied non-blank X-Device-License header is kept; the stored token fills
            // it in only when that header is absent or blank.
            if (token != null && original.header("X-Device-License").isNullOrBlank()) {
                builder.header("X-Device-License", token)
            }
        }

        val response = chain.proceed(builder.build())

        // 按响应码派发到状态机
        if (!isLicenseRequest) {
            when (response.code) {
                401 -> {
                    val auth = response.header("X-Auth-Code")
                    val body = peekShortBody(response)
                    // The marker may appear in the header or anywhere in the first 512 body
                    // characters.
                    if (auth == "NEEDS_UNLOCK" || body.contains("NEEDS_UNLOCK")) {
                        licenseService.get().markNeedsUnlock("interceptor_401")
                    }
                }
                426 -> {
                    val body = peekShortBody(response)
                    // minVersionCode is tried before minSupportedVersionCode; for example, a body
                    // of {"minVersionCode": 12} yields 12, and a body with neither field yields 0.
                    val verCode = Regex("\"minVersionCode\":\\s*(\\d+)").find(body)?.groupValues?.get(1)?.toIntOrNull()
                        ?: Regex("\"minSupportedVersionCode\":\\s*(\\d+)").find(body)?.groupValues?.get(1)?.toIntOrNull()
                        ?: 0
                    licenseService.get().markNeedsUpgrade(verCode)
                }
                else -> Unit
            }
            // 成功响应时将 Unknown 状态置为 Active
            if (response.isSuccessful && stateHolder.state.value is LicenseState.Unknown) {
                stateHolder.set(LicenseState.Active)
            }
        }
        return response
    }

    /**
     * peekBody copies at most 512 bytes without consuming the body, so the caller still receives
     * the full response; any read failure yields an empty string.
     */
    private fun peekShortBody(resp: Response): String = runCatching {
        resp.peekBody(512).string()
    }.getOrDefault("")
}
