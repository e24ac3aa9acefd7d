// Stand-in for the courier REST API server (api/v1/...) and its live order WebSocket
// (api/v1/courier/live): an okhttp MockWebServer whose dispatcher serves the routes the app calls
// from StubState, plus a small company-panel control entry (/_control/assign, /_control/pool).
package com.ixmerix.courier.stub

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.File
import java.net.InetAddress
import java.util.logging.Level
import java.util.logging.Logger

class CourierApiStub private constructor(val state: StubState) {
    /** The underlying server; tests read the requests it recorded. */
    val server = MockWebServer()

    /** For example "http://127.0.0.2:PORT/"; the app's `api_url` setting points here. */
    val baseUrl: String get() = state.baseUrl

    fun shutdown() = server.shutdown()

    /** Company panel: assigns the order to the courier and pushes `order_assigned` to them. */
    fun assign(orderId: String, courierId: String = "c-1"): JsonObject = synchronized(state) { state.assign(orderId, courierId) }

    /** Company panel: puts the order in the pool and pushes `order_pool_added` to every courier. */
    fun addToPool(orderId: String): JsonObject = synchronized(state) { state.addToPool(orderId) }

    /** Waits until the courier's live channel is open (the app's client connects asynchronously). */
    fun awaitLive(courierId: String = "c-1", timeoutMs: Long = 5_000): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (synchronized(state) { courierId !in state.sockets.values }) {
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(20)
        }
        return true
    }

    private inner class Routes : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse = try {
            synchronized(state) { route(request) }
        } catch (e: ApiError) {
            json(obj("detail" to e.message), e.code)
        } catch (e: RuntimeException) { // malformed JSON or a field of the wrong type
            json(obj("detail" to "Geçersiz istek gövdesi."), 422)
        }
    }

    private fun json(body: JsonElement, code: Int = 200) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString())

    private fun list(items: List<JsonObject>) = json(JsonArray().apply { items.forEach { add(it) } })

    private val okBody get() = obj("ok" to true)

    private fun route(r: RecordedRequest): MockResponse {
        val url = r.requestUrl ?: fail(404, "Bulunamadı.")
        val seg = url.pathSegments
        val m = r.method
        val raw = r.body.readUtf8()
        val body = if (raw.isBlank()) JsonObject() else StubState.parse(raw)
        if (seg.firstOrNull() == "_control" && m == "POST") return control(seg.drop(1).joinToString("/"), body)
        if (seg.size < 3 || seg[0] != "api" || seg[1] != "v1") fail(404, "Bulunamadı.")
        val p = seg.drop(2)
        val path = p.joinToString("/")
        when ("$m $path") {
            "POST auth/login" -> return json(state.login(body))
            "POST auth/refresh" -> return json(state.refresh(body))
            "POST auth/forgot-password" -> return json(state.forgotPassword(body))
            // No foreign host is ever published: the app keeps the address it reached us on.
            "GET app/config" -> return json(obj("public_base_url" to ""))
            "POST app/check-update" -> return json(state.checkUpdate(body.num("current_version_code").toInt()))
        }
        if (m == "GET" && p.size == 4 && p[0] == "app" && p[1] == "releases" && p[3] == "download") {
            if (p[2].toIntOrNull() != state.release.num("version_code").toInt() || state.apkBytes.isEmpty())
                fail(404, "Sürüm bulunamadı.")
            return MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive")
                .setBody(Buffer().write(state.apkBytes))
        }
        val me = state.authenticate(r.getHeader("Authorization"))
        val id = p.getOrNull(1).orEmpty()
        return when {
            m == "POST" && path == "auth/change-password" -> json(state.changePassword(me, body))
            m == "GET" && path == "courier/live" -> live(me, r.getHeader("X-Device-ID"))
            m == "GET" && path == "courier/me" -> json(state.me(me))
            m == "PATCH" && path == "courier/me" -> json(state.updateMe(me, body))
            m == "POST" && path == "courier/location" -> json(okBody.also { state.location(me, body) })
            m == "GET" && path == "courier/home" -> json(state.home(me))
            m == "GET" && path == "courier/earnings" -> json(state.earnings(me))
            m == "GET" && path == "courier/announcements" ->
                json(obj("items" to state.tenant.getAsJsonArray("announcements")))
            m == "GET" && path == "courier/heatmap" ->
                json(obj("points" to state.tenant.getAsJsonArray("heat_points")))
            m == "POST" && path == "courier/restaurant-suggestions" -> json(state.suggest(me, body))
            m == "POST" && path == "courier/assistant/ask" -> json(state.ask(me, body))
            m == "GET" && path == "orders/pool" -> list(state.pool())
            m == "GET" && path == "orders/mine" -> list(state.mine(me))
            m == "GET" && p.size == 2 && p[0] == "orders" -> json(state.order(me, id, allowPool = true))
            m == "POST" && p.size == 3 && p[0] == "orders" -> json(when (p[2]) {
                "claim" -> state.claim(me, id)
                "accept" -> state.accept(me, id)
                "route-lock" -> state.lockRoute(me, id, body)
                "status" -> state.updateStatus(me, id, body)
                else -> fail(404, "Bulunamadı.")
            })
            m == "POST" && p.size == 3 && path.startsWith("proxy-calls/orders/") -> json(state.proxyCall(me, p[2]))
            m == "POST" && p.size == 5 && p[0] == "payments" && p[1] == "orders" && p[3] == "softpos" && p[4] == "initiate" ->
                json(state.initiateSoftPos(me, p[2]))
            m == "POST" && path == "payments/callback" -> json(state.paymentCallback(body))
            m == "GET" && path == "slots/mine" -> list(state.slots.filter { it.str("courier_id") == me })
            m == "POST" && path == "slots/mine" -> json(state.createSlot(me, body))
            else -> fail(404, "Bulunamadı.")
        }
    }

    /** The live order channel: events are sent by StubState.assign / addToPool. */
    private fun live(courierId: String, deviceId: String?): MockResponse {
        if (deviceId.isNullOrBlank()) fail(401, "Cihaz kimliği eksik.")
        return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                synchronized(state) { state.sockets[webSocket] = courierId }
            }
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(1000, null)
            }
            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                synchronized(state) { state.sockets.remove(webSocket) }
            }
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                synchronized(state) { state.sockets.remove(webSocket) }
            }
        })
    }

    /**
     * POST /_control/assign {"order_id"?, "courier_id"?, "order"?} and POST /_control/pool
     * {"order_id"?, "order"?}: "order" adds a new order first; with neither, the next waiting
     * (ingested/buffering) order is used.
     */
    private fun control(action: String, body: JsonObject): MockResponse {
        val orderId = body.getAsJsonObject("order")?.let { state.putOrder(it.deepCopy()).str("id") }
            ?: body.str("order_id") ?: state.nextWaiting()
        return when (action) {
            "assign" -> json(state.assign(orderId, body.str("courier_id") ?: state.couriers.keys.first()))
            "pool" -> json(state.addToPool(orderId))
            else -> fail(404, "Bulunamadı.")
        }
    }

    companion object {
        val DEFAULT_SEED = File("stubs/courier-api/seed.json")

        /** Starts on host:port (port 0 picks a free one) with a fresh state from the seed file. */
        fun start(host: String = "127.0.0.2", port: Int = 0, seed: File = DEFAULT_SEED): CourierApiStub {
            Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
            val stub = CourierApiStub(StubState(StubState.parse(seed.readText())))
            stub.server.dispatcher = stub.Routes()
            stub.server.start(InetAddress.getByName(host), port)
            stub.state.baseUrl = "http://$host:${stub.server.port}/"
            return stub
        }

        /** Arguments: [host=127.0.0.2] [port=8080] [seed=stubs/courier-api/seed.json]. */
        @JvmStatic
        fun main(args: Array<String>) {
            val stub = start(args.getOrElse(0) { "127.0.0.2" }, args.getOrNull(1)?.toInt() ?: 8080,
                args.getOrNull(2)?.let(::File) ?: DEFAULT_SEED)
            println("Kurye API yerine geçen sunucu: ${stub.baseUrl}")
            println("Sipariş atamak için: curl -X POST ${stub.baseUrl}_control/assign -d '{\"courier_id\":\"c-1\"}'")
            Thread.currentThread().join()
        }
    }
}
