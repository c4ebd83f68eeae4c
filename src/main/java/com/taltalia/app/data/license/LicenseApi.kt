/*
 * Declares Retrofit suspend endpoints for license verification, unlock redemption and site config;
 * each returns a raw Response, so callers inspect status codes and bodies themselves.
 */
package com.taltalia.app.data.license

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * 解锁体系的 Retrofit 接口。
 */
interface LicenseApi {

    @POST("api/android/unlock/verify")
    suspend fun verify(@Body req: VerifyLicenseRequest): Response<VerifyLicenseResponse>

    @POST("api/android/unlock/redeem")
    suspend fun redeem(@Body req: RedeemUnlockRequest): Response<RedeemUnlockResponse>

    @GET("api/config")
    suspend fun siteConfig(): Response<SiteConfigResponse>
}
