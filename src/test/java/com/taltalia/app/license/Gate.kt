/*
 * Joins the licence classes in test code the way Hilt joins them: StorageService and
 * DeviceIdProvider from the Robolectric application context, a Gson Retrofit LicenseApi at the
 * given base URL, LicenseService over both, and UnlockViewModel on top. One LicenseStateHolder is
 * shared through all of them so tests can read its state. server() and status() build
 * MockWebServer instances and canned replies for tests that need a plain server.
 */
package com.taltalia.app.license

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.taltalia.app.data.license.DeviceIdProvider
import com.taltalia.app.data.license.LicenseApi
import com.taltalia.app.data.license.LicenseService
import com.taltalia.app.data.license.LicenseStateHolder
import com.taltalia.app.data.storage.StorageService
import com.taltalia.app.ui.license.UnlockViewModel
import java.net.InetAddress
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The licence classes joined by hand as Hilt joins them, with LicenseApi pointed at [baseUrl]. */
class Gate(baseUrl: String, val holder: LicenseStateHolder = LicenseStateHolder()) {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    /**
     * The same StorageService goes to DeviceIdProvider and LicenseService, so values a test stores
     * here are the ones the service reads.
     */
    val storage = StorageService(ctx)
    val devices = DeviceIdProvider(ctx, storage)
    /**
     * Retrofit needs a base URL ending in "/", which is why callers pass url("/").
     */
    val api: LicenseApi = Retrofit.Builder().baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create()).build().create(LicenseApi::class.java)
    val service = LicenseService(api, storage, devices, holder)
    /**
     * Each call gives a new view model over the same service, holder and api.
     */
    fun viewModel() = UnlockViewModel(service, holder, api)
}

/** A MockWebServer on 127.0.0.1 answering [responses] in order. */
fun server(vararg responses: MockResponse) = MockWebServer().apply {
    // Replies are enqueued before start and served one per request, in order.
    responses.forEach { enqueue(it) }
    // Port 0 lets the system choose a free port.
    start(InetAddress.getByName("127.0.0.1"), 0)
}

/**
 * The body defaults to an empty JSON object.
 */
fun status(code: Int, body: String = "{}") = MockResponse().setResponseCode(code).setBody(body)
