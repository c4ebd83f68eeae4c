/*
 * Adds a bearer token from StorageService to each OkHttp request; the token is read again on every
 * call, so a saved or cleared token takes effect immediately.
 */
package com.taltalia.app.data.network

import com.taltalia.app.data.storage.StorageService
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 鉴权拦截器：自动为请求注入 `Authorization: Bearer <token>` 头（Token 为空或空白时不注入）。
 */
@Singleton
class AuthInterceptor @Inject constructor(
    private val storage: StorageService
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        // header() replaces any Authorization header already set, and a null or blank token leaves
        // the header out.
        storage.token?.takeIf { it.isNotBlank() }?.let {
            builder.header("Authorization", "Bearer $it")
        }
        return chain.proceed(builder.build())
    }
}
