/*
 * LicenseStub: a stand-in for the licence server (the endpoints of LicenseApi), which can't be had
 * here. A MockWebServer on 127.0.0.1 that always refuses: verify answers ok=false with code
 * NEEDS_UNLOCK, redeem answers 404 with reason "not_found" for every code, and it never issues a
 * licence token. Only the site config answers its data (WeChat id, unlock-info link).
 */
package com.taltalia.stub

import com.google.gson.Gson
import com.taltalia.app.data.license.RedeemUnlockResponse
import com.taltalia.app.data.license.SiteConfig
import com.taltalia.app.data.license.SiteConfigResponse
import com.taltalia.app.data.license.VerifyLicenseResponse
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class LicenseStub {
    private val gson = Gson()
    private val server = MockWebServer()

    /** Paths asked so far, in order (for tests to see which calls were made). */
    val calls = CopyOnWriteArrayList<String>()

    /** Starts on 127.0.0.1 and returns the base URL (ending in '/'). */
    fun start(): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = answer(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return server.url("/").toString()
    }

    fun shutdown() = server.shutdown()

    private fun answer(request: RecordedRequest): MockResponse = when (request.path!!.substringBefore('?').also { calls += it }) {
        "/api/android/unlock/verify" -> json(200, VerifyLicenseResponse(ok = false, statusCode = "NEEDS_UNLOCK", reason = "not_activated"))
        "/api/android/unlock/redeem" -> json(404, RedeemUnlockResponse(error = "refused", reason = "not_found"))
        "/api/config" -> json(200, SiteConfigResponse(true, SiteConfig("license_stub", server.url("/unlock-info").toString())))
        else -> MockResponse().setResponseCode(404)
    }

    private fun json(status: Int, body: Any) = MockResponse().setResponseCode(status)
        .setHeader("Content-Type", "application/json").setBody(gson.toJson(body))
}
