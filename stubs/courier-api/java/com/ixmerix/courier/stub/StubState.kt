// Stand-in for the courier API server's data and rules (accounts, tokens, orders, slots, payments
// and the rest), held in memory and seeded from stubs/courier-api/seed.json.
package com.ixmerix.courier.stub

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import okhttp3.WebSocket
import java.security.MessageDigest
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import java.util.Locale
import java.util.UUID

/** An error answered as `{"detail": message}` with the given HTTP code. */
class ApiError(val code: Int, message: String) : Exception(message)

internal fun fail(code: Int, message: String): Nothing = throw ApiError(code, message)

internal fun JsonObject.str(key: String): String? = get(key)?.takeIf { it.isJsonPrimitive }?.asString
internal fun JsonObject.num(key: String): Double = get(key)?.takeIf { it.isJsonPrimitive }?.asDouble ?: 0.0
internal fun JsonObject.bool(key: String): Boolean = get(key)?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false

internal fun obj(vararg kv: Pair<String, Any?>) = JsonObject().apply {
    kv.forEach { (k, v) ->
        add(k, when (v) {
            null -> JsonNull.INSTANCE
            is JsonElement -> v
            is Number -> JsonPrimitive(v)
            is Boolean -> JsonPrimitive(v)
            else -> JsonPrimitive(v.toString())
        })
    }
}

class StubState(seed: JsonObject) {
    class Session(val courierId: String, val deviceId: String, var expiresAt: Long)

    val tenant: JsonObject = seed.getAsJsonObject("tenant")
    /** The tenant's app policy as served in `courier/home`; tests may change its keys. */
    val policy: JsonObject get() = tenant.getAsJsonObject("policy")
    val couriers = LinkedHashMap<String, JsonObject>()
    val orders = LinkedHashMap<String, JsonObject>()
    val slots = ArrayList<JsonObject>()
    val release: JsonObject = seed.getAsJsonObject("release")
    /** Bytes served at the latest release's download path; empty means no APK (404). */
    var apkBytes = ByteArray(0)
    val locations = ArrayList<JsonObject>()
    val suggestions = ArrayList<JsonObject>()
    val payments = LinkedHashMap<String, JsonObject>()
    var accessTtlMs = 15 * 60_000L
    var forgotPasswordCooldownMs = 60_000L
    var baseUrl = ""

    private val access = HashMap<String, Session>()
    private val refresh = HashMap<String, Session>()
    private val forgotAsked = HashMap<String, Long>()
    internal val sockets = LinkedHashMap<WebSocket, String>()
    private var seq = 0

    init {
        seed.getAsJsonArray("couriers").forEach { c -> c.asJsonObject.let { couriers[it.str("id")!!] = it } }
        seed.getAsJsonArray("orders").forEach { putOrder(it.asJsonObject) }
        seed.getAsJsonArray("slots").forEach { slots.add(it.asJsonObject) }
    }

    private fun nextId(prefix: String) = "$prefix-${++seq}"
    private fun now() = OffsetDateTime.now(ZoneOffset.ofHours(3)).truncatedTo(ChronoUnit.SECONDS)

    // ---- auth

    fun courier(id: String): JsonObject = couriers[id] ?: fail(404, "Kurye bulunamadı.")

    /** Issues a fresh token pair for the courier, as login does. */
    fun issueTokens(courierId: String, deviceId: String = ""): JsonObject {
        val s = Session(courierId, deviceId, System.currentTimeMillis() + accessTtlMs)
        val at = "at-" + UUID.randomUUID()
        val rt = "rt-" + UUID.randomUUID()
        access[at] = s
        refresh[rt] = s
        return tokenJson(courier(courierId), at, rt, approved = true)
    }

    private fun tokenJson(c: JsonObject, at: String, rt: String, approved: Boolean) = obj(
        "access_token" to at, "refresh_token" to rt, "token_type" to "bearer", "role" to "courier",
        "tenant_id" to tenant.str("id"), "device_status" to if (approved) "approved" else "pending",
        "requires_device_approval" to !approved, "must_change_password" to c.bool("must_change_password"),
    )

    /** Makes every issued access token expired, so the next call gets 401 and must refresh. */
    fun expireAccessTokens() = access.values.forEach { it.expiresAt = 0 }

    /** The courier id behind a Bearer header; 401 for a missing, unknown or expired token. */
    fun authenticate(authorization: String?): String {
        val s = access[authorization?.removePrefix("Bearer ")?.trim().orEmpty()]
        if (s == null || s.expiresAt < System.currentTimeMillis()) fail(401, "Oturum geçersiz veya süresi dolmuş.")
        return s.courierId
    }

    private fun digits(phone: String?) = phone.orEmpty().filter { it.isDigit() }.takeLast(10)

    private fun byPhone(phone: String?): JsonObject? = digits(phone).takeIf { it.length == 10 }
        ?.let { p -> couriers.values.firstOrNull { digits(it.str("phone")) == p } }

    fun login(body: JsonObject): JsonObject {
        val c = byPhone(body.str("phone"))
        if (c == null || c.str("password") != body.str("password")) fail(401, "Telefon numarası veya şifre hatalı.")
        if (!c.bool("device_approved")) return tokenJson(c, "", "", approved = false)
        return issueTokens(c.str("id")!!, body.str("device_id").orEmpty())
    }

    fun refresh(body: JsonObject): JsonObject {
        val s = refresh.remove(body.str("refresh_token").orEmpty())
            ?: fail(401, "Oturum yenilenemedi, lütfen tekrar giriş yapın.")
        access.values.removeIf { it === s }
        return issueTokens(s.courierId, s.deviceId)
    }

    fun changePassword(courierId: String, body: JsonObject): JsonObject {
        val c = courier(courierId)
        if (c.str("password") != body.str("current_password")) fail(400, "Mevcut şifre hatalı.")
        val next = body.str("new_password")
        if (next.isNullOrBlank()) fail(422, "Yeni şifre boş olamaz.")
        c.addProperty("password", next)
        c.addProperty("must_change_password", false)
        val device = access.values.firstOrNull { it.courierId == courierId }?.deviceId.orEmpty()
        access.values.removeIf { it.courierId == courierId }
        refresh.values.removeIf { it.courierId == courierId }
        return issueTokens(courierId, device)
    }

    fun forgotPassword(body: JsonObject): JsonObject {
        val key = digits(body.str("phone"))
        val nowMs = System.currentTimeMillis()
        if (nowMs - (forgotAsked[key] ?: Long.MIN_VALUE / 2) < forgotPasswordCooldownMs)
            fail(429, "Çok fazla istek. Lütfen bir süre sonra tekrar deneyin.")
        forgotAsked[key] = nowMs
        val email = (byPhone(key) ?: fail(404, "Bu telefon numarasıyla kayıtlı kurye bulunamadı.")).str("email").orEmpty()
        val at = email.indexOf('@')
        val masked = if (at > 0) email.take(1) + "*".repeat(maxOf(at - 1, 3)) + email.substring(at) else null
        return obj("ok" to true,
            "message" to "Sıfırlama bağlantısı ${masked ?: "kayıtlı adresinize"} gönderildi.", "email_masked" to masked)
    }

    // ---- courier

    private val activeStatuses = setOf("assigned", "accepted", "arrived_restaurant", "picked_up", "delivering")

    fun activeOrders(courierId: String) =
        orders.values.filter { it.str("courier_id") == courierId && it.str("status") in activeStatuses }

    private val hiddenKeys = setOf("password", "must_change_password", "device_approved", "earnings")
    private val editableKeys = setOf("email", "iban", "license_year", "license_type", "experience_years", "emergency_phone")

    fun me(courierId: String): JsonObject = JsonObject().apply {
        courier(courierId).entrySet().filter { it.key !in hiddenKeys }.forEach { add(it.key, it.value) }
        addProperty("active_order_count", activeOrders(courierId).size)
        addProperty("company_name", tenant.str("name"))
        addProperty("company_phone", tenant.str("phone"))
    }

    fun updateMe(courierId: String, body: JsonObject): JsonObject {
        val c = courier(courierId)
        body.entrySet().filter { it.key in editableKeys && !it.value.isJsonNull }.forEach { c.add(it.key, it.value) }
        return me(courierId)
    }

    fun location(courierId: String, body: JsonObject) {
        if (!body.has("lat") || !body.has("lng")) fail(422, "Konum eksik.")
        locations.add(obj("courier_id" to courierId, "lat" to body.num("lat"), "lng" to body.num("lng"), "at" to now()))
    }

    private fun earningsOf(courierId: String): JsonObject =
        courier(courierId).let { c -> c.getAsJsonObject("earnings") ?: JsonObject().also { c.add("earnings", it) } }

    fun home(courierId: String) = obj(
        "full_name" to courier(courierId).str("full_name"), "status" to courier(courierId).str("status"),
        "active_orders" to activeOrders(courierId).size, "today_earnings" to earningsOf(courierId).num("today_earnings"),
        "active_slot" to slots.firstOrNull { it.str("courier_id") == courierId && it.str("status") == "active" },
        "app_policy" to policy,
    )

    private val intKeys = listOf("today_delivered", "today_cancelled", "today_returned", "today_packages", "active_minutes")
    private val moneyKeys = listOf("today_earnings", "week_earnings", "pending_payout", "duty_km")

    fun earnings(courierId: String): JsonObject = earningsOf(courierId).let { e ->
        JsonObject().apply {
            intKeys.forEach { addProperty(it, e.num(it).toInt()) }
            moneyKeys.forEach { addProperty(it, e.num(it)) }
            addProperty("ongoing_deliveries", activeOrders(courierId).size)
            addProperty("successful_deliveries", e.num("today_delivered").toInt())
            add("campaigns", tenant.getAsJsonArray("campaigns"))
        }
    }

    fun suggest(courierId: String, body: JsonObject): JsonObject {
        if (body.str("restaurant_name").isNullOrBlank() || body.str("address").isNullOrBlank())
            fail(422, "Restoran adı ve adres gerekli.")
        val id = nextId("rs")
        suggestions.add(body.deepCopy().apply { addProperty("id", id); addProperty("courier_id", courierId) })
        return obj("ok" to true, "id" to id, "message" to "Öneriniz alındı, teşekkürler.")
    }

    private fun tl(v: Double) = String.format(Locale.forLanguageTag("tr"), "%.2f TL", v)

    private val statusText = mapOf("assigned" to "atandı", "accepted" to "kabul edildi",
        "arrived_restaurant" to "alış noktasında", "picked_up" to "müşteriye gidiyor", "delivering" to "teslimat noktasında")

    /** Answers from the courier's own orders and earnings and the tenant's campaigns. */
    fun ask(courierId: String, body: JsonObject): JsonObject {
        val q = body.str("question").orEmpty().lowercase(Locale.forLanguageTag("tr"))
        if (q.isBlank()) fail(422, "Soru boş olamaz.")
        val e = earningsOf(courierId)
        val active = activeOrders(courierId)
        fun has(vararg w: String) = w.any { it in q }
        val (kind, reply) = when {
            has("kazan", "para", "ödeme") -> "earnings" to
                "Bugün ${e.num("today_delivered").toInt()} teslimatla ${tl(e.num("today_earnings"))} kazandın. " +
                "Bu hafta ${tl(e.num("week_earnings"))}, bekleyen ödemen ${tl(e.num("pending_payout"))}."
            has("sipariş", "siparis", "paket", "teslimat") -> "orders" to
                if (active.isEmpty()) "Şu an aktif siparişin yok."
                else "${active.size} aktif siparişin var: " + active.joinToString("; ") {
                    "${it.str("external_order_id") ?: it.str("id")} ${it.str("restaurant_name") ?: it.str("pickup_address")}" +
                        " → ${it.str("delivery_address")} (${statusText[it.str("status")]})"
                }
            has("kampanya", "bonus", "prim") -> "campaigns" to
                tenant.getAsJsonArray("campaigns").map { it.asJsonObject }.filter { it.bool("active") }
                    .let { cs -> if (cs.isEmpty()) "Şu an aktif kampanya yok." else cs.joinToString("; ") {
                        "${it.str("name")}: hedef ${it.num("target").toInt()}, bonus ${tl(it.num("bonus"))}" } }
            else -> "summary" to "${active.size} aktif siparişin var, bugünkü kazancın ${tl(e.num("today_earnings"))}. " +
                "Kazanç, sipariş ya da kampanyaları sorabilirsin."
        }
        return obj("ok" to true, "reply" to reply, "kind" to kind)
    }

    // ---- orders

    /** Adds or replaces an order, filling the keys the app needs sent explicitly. */
    fun putOrder(order: JsonObject): JsonObject {
        val defaults = obj("id" to nextId("o"), "tenant_id" to tenant.str("id"), "items" to JsonArray(),
            "order_amount" to 0.0, "delivery_fee" to 0.0, "net_collection" to 0.0, "skip_pickup" to false,
            "hub_origin" to false, "route_locked" to false, "current_stage" to 0, "locked_polyline" to JsonArray(),
            "created_at" to now())
        defaults.entrySet().forEach { (k, v) -> if (!order.has(k)) order.add(k, v) }
        orders[order.str("id")!!] = order
        return order
    }

    private fun inPool(o: JsonObject) = o.str("status") == "ready_to_assign" && o.str("courier_id") == null

    fun pool() = orders.values.filter { inPool(it) }

    fun mine(courierId: String) = orders.values.filter { it.str("courier_id") == courierId }

    /** The courier's own order (or, for reading, a pool order); 404 otherwise. */
    fun order(courierId: String, id: String, allowPool: Boolean = false): JsonObject {
        val o = orders[id]
        if (o == null || (o.str("courier_id") != courierId && !(allowPool && inPool(o)))) fail(404, "Sipariş bulunamadı.")
        return o
    }

    fun claim(courierId: String, id: String): JsonObject {
        val o = orders[id] ?: fail(404, "Sipariş bulunamadı.")
        val modules = policy.getAsJsonObject("modules")
        val allowed = if (modules?.has("pool") == true) modules.bool("pool") else policy.bool("courier_claim")
        if (!allowed) fail(403, "Şirketiniz havuzdan sipariş almaya izin vermiyor.")
        if (!inPool(o)) fail(409, "Sipariş artık havuzda değil.")
        return giveTo(o, courierId, "accepted")
    }

    private fun giveTo(o: JsonObject, courierId: String, status: String): JsonObject {
        o.addProperty("courier_id", courierId)
        o.addProperty("courier_name", courier(courierId).str("full_name"))
        o.addProperty("status", status)
        o.addProperty("assigned_at", now().toString())
        return o
    }

    fun accept(courierId: String, id: String): JsonObject {
        val o = order(courierId, id)
        if (o.str("status") != "assigned") fail(409, "Sipariş bu aşamada kabul edilemez (${o.str("status")}).")
        o.addProperty("status", "accepted")
        return o
    }

    private val nextStep = mapOf("assigned" to "arrived_restaurant", "accepted" to "arrived_restaurant",
        "arrived_restaurant" to "picked_up", "picked_up" to "delivering", "delivering" to "delivered")

    fun updateStatus(courierId: String, id: String, body: JsonObject): JsonObject {
        val o = order(courierId, id)
        val from = o.str("status")
        val to = body.str("status")
        if (nextStep[from] != to) fail(409, "Geçersiz durum geçişi: $from → $to.")
        if (body.has("locked_polyline")) lockRoute(courierId, id, body)
        o.addProperty("status", to)
        if (to != "arrived_restaurant" && o.num("current_stage") < 1) o.addProperty("current_stage", 1)
        if (to == "delivered") {
            val e = earningsOf(courierId)
            val fee = o.num("delivery_fee")
            listOf("today_delivered", "today_packages").forEach { e.addProperty(it, e.num(it).toInt() + 1) }
            listOf("today_earnings", "week_earnings", "pending_payout").forEach { e.addProperty(it, e.num(it) + fee) }
            courier(courierId).let { it.addProperty("delivered_count", it.num("delivered_count").toInt() + 1) }
        }
        return o
    }

    fun lockRoute(courierId: String, id: String, body: JsonObject): JsonObject {
        val o = order(courierId, id)
        val line = body.get("locked_polyline")?.takeIf { it.isJsonArray }?.asJsonArray
        if (line == null || line.size() < 2 || line.any { !it.isJsonArray || it.asJsonArray.size() < 2 })
            fail(422, "Rota en az iki [lat, lng] noktası içermeli.")
        o.add("locked_polyline", line)
        o.addProperty("current_stage", body.get("current_stage")?.asInt ?: o.num("current_stage").toInt())
        o.addProperty("route_locked", body.get("route_locked")?.asBoolean ?: true)
        return o
    }

    fun proxyCall(courierId: String, id: String): JsonObject {
        if (order(courierId, id).str("status") !in activeStatuses) fail(409, "Bu sipariş için arama yapılamaz.")
        val n = (1..7).map { "0123456789".random() }.joinToString("")
        return obj("id" to nextId("pc"), "virtual_number" to "0850 ${n.take(3)} ${n.substring(3, 5)} ${n.substring(5)}",
            "token" to UUID.randomUUID(), "expires_at" to now().plusMinutes(30),
            "customer_phone_masked" to true, "real_number_exposed" to false)
    }

    // ---- payments, slots, app

    /** The delivery fee goes to the company, the rest of the net collection to the restaurant. */
    fun initiateSoftPos(courierId: String, id: String): JsonObject {
        val o = order(courierId, id)
        val net = o.num("net_collection")
        if (net <= 0.0) fail(400, "Bu siparişte tahsil edilecek tutar yok.")
        val company = minOf(o.num("delivery_fee"), net)
        val p = obj("payment_id" to nextId("pay"), "order_id" to id, "net_collection" to net,
            "restaurant_share" to Math.round((net - company) * 100) / 100.0, "company_share" to company,
            "status" to "pending", "provider" to "stub_softpos", "method" to "nfc", "mock_nfc_ready" to true,
            "provider_txn_id" to "txn-" + UUID.randomUUID())
        payments[p.str("provider_txn_id")!!] = p
        return p
    }

    fun paymentCallback(body: JsonObject): JsonObject {
        val p = payments[body.str("provider_txn_id").orEmpty()] ?: fail(404, "Ödeme bulunamadı.")
        if (p.str("status") == "pending") p.addProperty("status", if (body.bool("success")) "succeeded" else "failed")
        return obj("status" to p.str("status"), "split_completed" to (p.str("status") == "succeeded"),
            "order_id" to p.str("order_id"))
    }

    fun createSlot(courierId: String, body: JsonObject): JsonObject {
        val start = body.str("starts_at")
        val end = body.str("ends_at")
        if (start.isNullOrBlank() || end.isNullOrBlank()) fail(422, "Başlangıç ve bitiş gerekli.")
        val (from, to) = OffsetDateTime.parse(start) to OffsetDateTime.parse(end)
        if (from >= to) fail(422, "Bitiş zamanı başlangıçtan sonra olmalı.")
        if (slots.any { it.str("courier_id") == courierId && OffsetDateTime.parse(it.str("starts_at")) < to && from < OffsetDateTime.parse(it.str("ends_at")) })
            fail(409, "Bu saatlerde zaten bir slotun var.")
        return obj("id" to nextId("s"), "courier_id" to courierId, "starts_at" to start, "ends_at" to end,
            "status" to "scheduled", "notes" to body.str("notes")).also { slots.add(it) }
    }

    fun checkUpdate(current: Int): JsonObject {
        val latest = release.num("version_code").toInt()
        val minimum = release.num("min_supported_version_code").toInt()
        val sha = MessageDigest.getInstance("SHA-256").digest(apkBytes).joinToString("") { "%02x".format(it) }
        return obj("update_available" to (latest > current), "force_update" to (latest > current && current < minimum),
            "latest_version_code" to latest, "latest_version_name" to release.str("version_name"),
            "apk_url" to "${baseUrl}api/v1/app/releases/$latest/download", "apk_sha256" to if (apkBytes.isEmpty()) "" else sha,
            "apk_signature" to "", "release_notes" to release.str("release_notes"), "min_supported_version_code" to minimum)
    }

    // ---- company panel (control)

    /** Assigns the order to the courier and pushes `order_assigned` on that courier's live channel. */
    fun assign(orderId: String, courierId: String = couriers.keys.first()): JsonObject {
        val o = open(orderId)
        giveTo(o, courierId, "assigned")
        push(setOf(courierId), "order_assigned", o)
        return o
    }

    /** Puts the order in the pool and pushes `order_pool_added` to every connected courier. */
    fun addToPool(orderId: String): JsonObject {
        val o = open(orderId)
        listOf("courier_id", "courier_name", "assigned_at").forEach { o.remove(it) }
        o.addProperty("status", "ready_to_assign")
        push(sockets.values.toSet(), "order_pool_added", o)
        return o
    }

    private fun open(orderId: String): JsonObject {
        val o = orders[orderId] ?: fail(404, "Sipariş bulunamadı.")
        if (o.str("status") in setOf("delivered", "cancelled")) fail(409, "Sipariş kapanmış.")
        return o
    }

    /** The first order still waiting before assignment (ingested or buffering). */
    fun nextWaiting(): String = orders.values.firstOrNull { it.str("status") in setOf("ingested", "buffering") }
        ?.str("id") ?: fail(404, "Bekleyen sipariş yok.")

    private fun push(courierIds: Set<String>, event: String, order: JsonObject) {
        val text = obj("event" to event, "order" to order).toString()
        sockets.filterValues { it in courierIds }.keys.forEach { it.send(text) }
    }

    companion object {
        fun parse(json: String): JsonObject = JsonParser.parseString(json).asJsonObject
    }
}
