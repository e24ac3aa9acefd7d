/*
 * Exercises the real AppContainer network stack against a fresh CourierApiStub in each test. It
 * covers the headers on authenticated calls, token refresh, endpoint failover, and the mapping of
 * errors to messages. Each test sets the API address through the settings store before calling a
 * repository. recorded() reads the stub's request log to check what was actually sent.
 */
package com.ixmerix.courier.data.remote

import androidx.test.core.app.ApplicationProvider
import com.ixmerix.courier.IxmerixApp
import com.ixmerix.courier.core.AppResult
import com.ixmerix.courier.data.remote.dto.TokenResponse
import com.ixmerix.courier.stub.CourierApiStub
import java.net.ServerSocket
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress

/** The data layer as AppContainer joins it (ApiModule, failover, auth), against the API replacement. */
@RunWith(RobolectricTestRunner::class)
class ApiNetworkTest {
    private lateinit var stub: CourierApiStub
    private lateinit var app: IxmerixApp
    private val c get() = app.container

    @Before
    fun setUp() {
        stub = CourierApiStub.start()
        app = ApplicationProvider.getApplicationContext()
    }

    @After
    fun tearDown() = stub.shutdown()

    /**
     * Logs in as the stub's known courier. A refused login fails the test with a
     * ClassCastException from the cast.
     */
    private fun login(): TokenResponse = runBlocking {
        (c.authRepository.login("05321234567", "kurye123") as AppResult.Ok).value
    }

    /** A URL on the replacement's loopback address where nothing listens. */
    private fun deadUrl(): String {
        // Binding port 0 lets the OS pick a free port. Closing the socket at once leaves that port
        // without a listener, so connections to it are refused.
        val port = ServerSocket(0, 1, InetAddress.getByName("127.0.0.2")).use { it.localPort }
        return "http://127.0.0.2:$port/"
    }

    private fun recorded(path: String): RecordedRequest {
        while (true) {
            // Requests to other paths, such as the login, are skipped. The test fails if five
            // seconds pass with no further request.
            val r = stub.server.takeRequest(5, TimeUnit.SECONDS) ?: error("$path not requested")
            if (r.path == path) return r
        }
    }

    @Test
    fun authenticatedRequestCarriesDeviceIdAndBearer() = runBlocking {
        c.settingsStore.setApiUrl(stub.baseUrl)
        val tokens = login()
        val me = c.courierRepository.me(preferCacheOnError = false)
        assertEquals("c-1", (me as AppResult.Ok).value.id)
        val request = recorded("/api/v1/courier/me")
        assertEquals(c.deviceIdProvider.get(), request.getHeader("X-Device-ID"))
        assertEquals("Bearer ${tokens.accessToken}", request.getHeader("Authorization"))
    }

    @Test
    fun expiredTokenIsRefreshedOnceAndFailedRefreshClearsSession() = runBlocking {
        c.settingsStore.setApiUrl(stub.baseUrl)
        val first = login()
        // The stub state is shared with the server's threads, so it is changed under its lock.
        synchronized(stub.state) { stub.state.expireAccessTokens() }
        // The expired token forces a refresh, after which the call succeeds with a new access
        // token.
        assertEquals("c-1", (c.courierRepository.me(false) as AppResult.Ok).value.id)
        assertNotEquals(first.accessToken, c.sessionStore.accessToken)

        // The first pair is spent: its access token is gone and its refresh token was used.
        c.sessionStore.save(first)
        // With the spent pair restored, the refresh itself is refused, so the call ends with 401
        // and the session is cleared.
        val err = c.courierRepository.me(false) as AppResult.Err
        assertEquals("401", err.code)
        assertFalse(c.sessionStore.isLoggedIn())
    }

    @Test
    fun unreachableHostFailsOverAndWorkingHostIsRemembered() = runBlocking {
        // Only the tunnel URL is set, and it points at a dead port. The stub is reachable only as
        // a remembered endpoint.
        c.settingsStore.setTunnelUrl(deadUrl())
        c.settingsStore.rememberEndpoint(stub.baseUrl)
        assertEquals("", c.settingsStore.apiUrl(""))
        login()
        // After the login fails over, the endpoint that answered is stored as the API URL.
        assertEquals(stub.baseUrl, c.settingsStore.apiUrl(""))
    }

    @Test
    fun apiErrorsBecomeTurkishMessages() = runBlocking {
        c.settingsStore.setApiUrl(stub.baseUrl)
        val wrong = c.authRepository.login("05321234567", "yanlis") as AppResult.Err
        assertEquals("Telefon numarası veya şifre hatalı." to "401", wrong.message to wrong.code)

        // The replacement never fails with 5xx, so a bare server stands in for a failing one.
        val failing = MockWebServer().apply {
            // Exactly one 503 response is queued. The message checked below carries the status
            // code, not the detail text.
            enqueue(MockResponse().setResponseCode(503).setBody("{\"detail\":\"bakım\"}"))
            start(InetAddress.getByName("127.0.0.2"), 0)
        }
        try {
            c.settingsStore.setApiUrl(failing.url("/").toString())
            val err = c.courierRepository.earnings() as AppResult.Err
            assertEquals("Sunucu hatası (503). Biraz sonra tekrar deneyin." to "503", err.message to err.code)
        } finally {
            failing.shutdown()
        }
    }
}
