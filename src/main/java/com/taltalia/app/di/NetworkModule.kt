/*
 * Builds the app's network stack as singletons: one Gson, a shared interceptor that stamps the app
 * id and user agent headers, and two OkHttp clients told apart by the qualifiers. The license
 * client adds LicenseInterceptor and backs LicenseApi. The business client adds AuthInterceptor
 * and backs TaltaLiaApi, whose base URL can be replaced by a value from storage.
 */
package com.taltalia.app.di

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.taltalia.app.BuildConfig
import com.taltalia.app.data.license.LicenseApi
import com.taltalia.app.data.license.LicenseInterceptor
import com.taltalia.app.data.network.AuthInterceptor
import com.taltalia.app.data.network.TaltaLiaApi
import com.taltalia.app.data.storage.StorageService

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import java.util.concurrent.TimeUnit

import javax.inject.Singleton

import okhttp3.Interceptor
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    @Provides @Singleton
    fun provideGson(): Gson = GsonBuilder().create()

    /**
     * This is provided as a plain, unqualified Interceptor, so any injection of a bare Interceptor
     * gets this one. Both clients add it before their own interceptor, so that interceptor already
     * sees these headers. header() replaces any earlier value with the same name.
     */
    @Provides @Singleton
    fun appIdInterceptor(): Interceptor = Interceptor { chain ->
        val req = chain.request().newBuilder()
            .header("X-App-Id", "taltalia")
            .header("User-Agent", "TaltaLia-Android/${BuildConfig.VERSION_NAME}")
            .build()
        chain.proceed(req)
    }

    /**
     * The read timeout here is 45 s, shorter than the business client's 60 s, while both connect
     * timeouts are 30 s.
     */
    @Provides @Singleton @LicenseHttp
    fun licenseClient(licenseInterceptor: LicenseInterceptor, appId: Interceptor): OkHttpClient =
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(45, TimeUnit.SECONDS)
            .addInterceptor(appId)
            .addInterceptor(licenseInterceptor)
            .build()

    @Provides @Singleton @BusinessHttp
    fun businessClient(auth: AuthInterceptor, appId: Interceptor): OkHttpClient =
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(appId)
            .addInterceptor(auth)
            .build()

    @Provides @Singleton
    fun licenseApi(@LicenseHttp client: OkHttpClient, gson: Gson): LicenseApi =
        Retrofit.Builder()
            .baseUrl("https://license.example/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(LicenseApi::class.java)

    @Provides @Singleton
    fun businessApi(@BusinessHttp client: OkHttpClient, gson: Gson, storage: StorageService): TaltaLiaApi {
        // 调试用：存储中的 debug_api_base 若以 http 开头则覆盖默认地址。
        val override = storage.getString("debug_api_base")?.trim()?.takeIf { it.startsWith("http") }
        val baseNorm = override ?: BuildConfig.API_BASE_URL
        val base = if (baseNorm.endsWith("/")) baseNorm else "$baseNorm/"
        return Retrofit.Builder()
            .baseUrl(base)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(TaltaLiaApi::class.java)
    }
}
