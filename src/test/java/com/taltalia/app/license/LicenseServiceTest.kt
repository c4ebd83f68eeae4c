/*
 * Checks LicenseService's verify and redeem rules and LicenseInterceptor. Most tests use a Gate on
 * LicenseStub and read its recorded call paths. Others point a fresh Gate at a plain MockWebServer
 * with canned statuses, or at a server already shut down. Each test seeds a token or last-verify
 * time through storage, calls the service or an OkHttp client, then asserts the returned
 * LicenseState, the holder's state and whether the token is still stored.
 */
package com.taltalia.app.license

import com.taltalia.app.data.license.LicenseInterceptor
import com.taltalia.app.data.license.LicenseService.Companion.KEY_LICENSE_LAST_VERIFY
import com.taltalia.app.data.license.LicenseService.Companion.KEY_LICENSE_TOKEN
import com.taltalia.app.data.license.LicenseState
import com.taltalia.stub.LicenseStub
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 3: LicenseService's verify/redeem rules and LicenseInterceptor, against the stand-in or a plain server. */
@RunWith(RobolectricTestRunner::class)
class LicenseServiceTest {
    private val stub = LicenseStub()
    private val gate = Gate(stub.start())

    @After fun stop() = stub.shutdown()

    @Test fun noStoredTokenNeedsUnlockWithoutACall() = runBlocking {
        // With no token stored, verifyNow returns NeedsUnlock, and the empty call list shows no
        // request was made.
        assertEquals(LicenseState.NeedsUnlock, gate.service.verifyNow())
        assertEquals(emptyList<String>(), stub.calls)
    }

    @Test fun refusedVerifyDropsTheToken() = runBlocking {
        gate.storage.setString(KEY_LICENSE_TOKEN, "old")
        // The stub refuses the stored token. That takes exactly one verify call, and afterwards
        // getLicenseToken is null.
        assertEquals(LicenseState.NeedsUnlock, gate.service.verifyNow())
        assertEquals(listOf("/api/android/unlock/verify"), stub.calls)
        assertNull(gate.service.getLicenseToken())
    }

    @Test fun unreachableVerifyKeepsActiveOnlyWithinSevenDays() = runBlocking {
        // Shutting the server down at once leaves a URL with nothing listening, so every call
        // fails to connect.
        val down = server().apply { shutdown() }
        val offline = Gate(down.url("/").toString())
        // 7 days in milliseconds: 7 × 24 × 3,600,000 = 604,800,000.
        val week = 7 * 24 * 3600_000L
        offline.storage.setString(KEY_LICENSE_TOKEN, "t")
        // The last verify is one minute inside the seven-day window, so an unreachable server
        // still gives Active.
        offline.storage.setTimestampMs(KEY_LICENSE_LAST_VERIFY, System.currentTimeMillis() - week + 60_000)
        assertEquals(LicenseState.Active, offline.service.verifyNow())
        // One minute past the window, the same failure gives NeedsUnlock.
        offline.storage.setTimestampMs(KEY_LICENSE_LAST_VERIFY, System.currentTimeMillis() - week - 60_000)
        assertEquals(LicenseState.NeedsUnlock, offline.service.verifyNow())
    }

    @Test fun redeem429IsTooManyAttempts() = runBlocking {
        val srv = server(status(429))
        val g = Gate(srv.url("/").toString())
        // A 429 reply makes redeem fail with the too-many-attempts message, and the holder stays
        // Unknown.
        assertEquals("尝试次数过多，请稍后再试。", g.service.redeem("ab12cd34").exceptionOrNull()?.message)
        assertEquals(LicenseState.Unknown, g.holder.state.value)
        srv.shutdown()
    }

    /**
     * Three replies in order: a 401 without the NEEDS_UNLOCK code, a 401 with it, then a 426 with
     * a minimum version.
     */
    @Test fun interceptorActsOnMarked401AndOn426() {
        val srv = server(status(401, """{"code":"OTHER"}"""), status(401, """{"code":"NEEDS_UNLOCK"}"""),
            status(426, """{"minVersionCode": 5}"""))
        gate.storage.setString(KEY_LICENSE_TOKEN, "t")
        val client = OkHttpClient.Builder()
            .addInterceptor(LicenseInterceptor(gate.devices, dagger.Lazy { gate.service }, gate.holder)).build()
        // Each call runs synchronously and closes the response, so the next one gets the next
        // queued reply.
        fun call() = client.newCall(Request.Builder().url(srv.url("/api/memorials")).build()).execute().close()

        call()
        // The stored token is sent in the X-Device-License header. An unmarked 401 leaves the
        // state unchanged.
        assertEquals("t", srv.takeRequest().getHeader("X-Device-License"))
        assertEquals(LicenseState.Unknown, gate.holder.state.value)
        call()
        // The marked 401 switches the holder to NeedsUnlock and drops the token.
        assertEquals(LicenseState.NeedsUnlock, gate.holder.state.value)
        assertNull(gate.service.getLicenseToken())
        call()
        // The 426 body's minVersionCode becomes NeedsUpgrade(5).
        assertEquals(LicenseState.NeedsUpgrade(5), gate.holder.state.value)
        srv.shutdown()
    }
}
