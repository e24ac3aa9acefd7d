package com.ixmerix.courier.notify

import android.content.Context
import com.ixmerix.courier.core.AppConfig
import com.ixmerix.courier.core.DeviceIdProvider
import com.ixmerix.courier.data.local.SessionStore
import com.ixmerix.courier.data.local.SettingsStore
import com.ixmerix.courier.data.remote.ApiModule
import com.ixmerix.courier.data.remote.dto.OrderDto
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * Sunucunun canlı sipariş kanalı: tercih edilen host'ta `api/v1/courier/live` WebSocket'i
 * (API gibi Bearer + X-Device-ID ile). Her mesaj bir [CourierLiveEvent]'tir; bağlantı
 * kapanınca ya da koparsa AppConfig.LIVE_* gecikmeleriyle yeniden bağlanır.
 */
class CourierLiveClient(
    @Suppress("UNUSED_PARAMETER") context: Context,
    private val session: SessionStore,
    private val settings: SettingsStore,
    private val deviceIdProvider: DeviceIdProvider,
    private val onOrderAssigned: (OrderDto) -> Unit,
    private val onOrderPoolAdded: (OrderDto) -> Unit,
) {
    private val client = OkHttpClient.Builder()
        .pingInterval(AppConfig.LIVE_HEARTBEAT_SEC.toLong(), TimeUnit.SECONDS)
        .build()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private var running = false
    private var socket: WebSocket? = null
    private var reconnect: Job? = null

    /** Zaten çalışıyorsa bir şey yapmaz. */
    @Synchronized
    fun start() {
        if (running) return
        running = true
        connect()
    }

    @Synchronized
    fun stop() {
        running = false
        reconnect?.cancel()
        socket?.close(1000, null)
        socket = null
    }

    @Synchronized
    private fun connect() {
        if (!running) return
        val token = session.accessToken
        val url = settings.resolvedPreferredUrl().toHttpUrlOrNull()
            ?.newBuilder()?.encodedPath("/$PATH")?.build()
        if (token.isNullOrBlank() || url == null) {
            retryAfter(AppConfig.LIVE_RECONNECT_FAIL_MS)
            return
        }
        val request = Request.Builder().url(url)
            .header("Authorization", "Bearer $token")
            .header(AppConfig.HEADER_DEVICE, deviceIdProvider.get())
            .build()
        socket = client.newWebSocket(request, Listener())
    }

    @Synchronized
    private fun retryAfter(ms: Long) {
        if (!running) return
        socket = null
        reconnect?.cancel()
        reconnect = scope.launch { delay(ms); connect() }
    }

    private inner class Listener : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) {
            val event = runCatching { ApiModule.gson.fromJson(text, CourierLiveEvent::class.java) }.getOrNull()
            val order = event?.order ?: return
            when (event.event) {
                EVENT_ASSIGNED -> onOrderAssigned(order)
                EVENT_POOL_ADDED -> onOrderPoolAdded(order)
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            if (webSocket === socket) retryAfter(AppConfig.LIVE_RECONNECT_OK_MS)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            if (webSocket === socket) retryAfter(AppConfig.LIVE_RECONNECT_FAIL_MS)
        }
    }

    companion object {
        const val PATH = "api/v1/courier/live"
        const val EVENT_ASSIGNED = "order_assigned"
        const val EVENT_POOL_ADDED = "order_pool_added"
    }
}
