/*
 * Stores UI toggles, tenant policy and server endpoint URLs in one private SharedPreferences file,
 * and exposes the tenant policy and the dark-map flag as StateFlows. The tenant policy is read
 * once at construction. applyPolicy rewrites and republishes it, and the policy accessors read the
 * published value rather than the raw prefs. The endpoint methods normalize URLs through ApiHosts,
 * filter them with isStaleHost and push each accepted URL into a most-recent-first history of at
 * most eight entries. Every write uses apply(), so later reads on the same prefs object see the
 * new value straight away, while the disk write happens in the background.
 */
package com.ixmerix.courier.data.local

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * SettingsStore — uygulama tercihleri:
 *   - harita / bildirim anahtarları
 *   - darkMap
 *   - navApp
 *   - alertSound
 *   - showSlots / pool_mode / courier_claim / show_heatmap / softpos
 *   - apiUrl / tunnelUrl
 */
class SettingsStore(context: Context) {

    /**
     * Every key below lives in this one file. It must stay declared above _tenantPolicy and
     * _darkMap, because their initializers read prefs during construction.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences("ixmerix_ui_settings", Context.MODE_PRIVATE)

    companion object {
        // alertSoundId, setAlertSoundId, lastLocation and saveLocation use the literal strings
        // "alert_sound", "last_lat" and "last_lng" instead of these constants, so changing a
        // constant's value would split the storage.
        const val ALERT_SOUND = "alert_sound"
        const val API_URL = "api_url"
        const val TUNNEL_URL = "tunnel_url"
        const val REMOTE_BASE_URL = "remote_base_url"
        const val ENDPOINT_HISTORY = "endpoint_history"
        // Marks that ensureActiveDefaults has already run once on this install.
        const val DEFAULTS_APPLIED = "defaults_v2"
        const val POOL_MODE = "pool_mode"
        const val COURIER_CLAIM = "courier_claim"
        const val SHOW_HEATMAP = "show_heatmap"
        const val SOFTPOS = "softpos"
        const val SETTLEMENT = "settlement"
        const val COMPANY_TYPE = "company_type"
        const val MODULES_JSON = "modules_json"
        const val VERTICALS_CSV = "verticals_csv"
        // Hizmet alanı JSON olarak saklanır.
        const val SERVICE_REGION_JSON = "service_region_json"
        // Profil foto URI'si. Yoksa null döner.
        const val PROFILE_PHOTO_URI = "profile_photo_uri"
        const val LAST_LAT = "last_lat"
        const val LAST_LNG = "last_lng"

        // These boolean toggles go through get/set. Only DARK_MAP is also mirrored into a flow.
        const val DARK_MAP = "dark_map"
        const val FOCUS = "focus"
        const val ZOOM_CUSTOMER = "zoom_customer"
        const val SMS = "sms"
        const val FULLSCREEN = "fullscreen"
        const val SHOW_SLOTS = "show_slots"
        const val NOTIF = "notif"
        const val LOCATION = "location"
        const val MIC = "mic"
        const val OVERLAY = "overlay"
        const val BATTERY = "battery"
        const val AUTO_ACCEPT = "auto_accept"
    }

    // Tenant policy — feed/detay/cüzdan bileşenleri tutarlı okusun.
    private val _tenantPolicy = MutableStateFlow(readTenantPolicy())
    /**
     * The initial value comes from whatever applyPolicy last persisted. Writing these keys through
     * set() later does not republish it; only applyPolicy does.
     */
    val tenantPolicy: StateFlow<TenantPolicy> = _tenantPolicy.asStateFlow()

    // "Koyu harita" tercihinin reaktif durumu.
    private val _darkMap = MutableStateFlow(prefs.getBoolean(DARK_MAP, false))
    /**
     * Changes only through set(DARK_MAP, …). Any other write to the key leaves the flow stale.
     */
    val darkMap: StateFlow<Boolean> = _darkMap.asStateFlow()

    /**
     * Rebuilds the policy from prefs with these defaults: slots, heatmap, softPos and settlement
     * on, pool and claim off, company "standard". For example, the CSV "food, ,market" gives the
     * verticals ["food", "market"].
     */
    private fun readTenantPolicy(): TenantPolicy {
        val modules = readModulesMap()
        val pool = prefs.getBoolean(POOL_MODE, false)
        val verticals = (prefs.getString(VERTICALS_CSV, "") ?: "")
            .split(',').map { it.trim() }.filter { it.isNotEmpty() }
        return TenantPolicy(
            showSlots = prefs.getBoolean(SHOW_SLOTS, true),
            poolMode = pool,
            courierClaim = prefs.getBoolean(COURIER_CLAIM, false),
            showHeatmap = prefs.getBoolean(SHOW_HEATMAP, true),
            softPos = prefs.getBoolean(SOFTPOS, true),
            settlement = prefs.getBoolean(SETTLEMENT, true),
            companyType = prefs.getString(COMPANY_TYPE, "standard") ?: "standard",
            modules = modules,
            verticals = verticals,
            serviceRegion = readServiceRegion()
        )
    }

    /** service_region'u JSON'dan Map olarak okur. */
    private fun readServiceRegion(): Map<String, Any?> {
        // A missing key and a blank string both give an empty map.
        val raw = prefs.getString(SERVICE_REGION_JSON, null).orEmpty()
        if (raw.isBlank()) return emptyMap()
        return try {
            // Basit JSON-object decode (org.json; harici bağımlılık yok).
            val obj = org.json.JSONObject(raw)
            val out = mutableMapOf<String, Any?>()
            // Only one level is unpacked. A nested object becomes a Map of raw JSON values, so a
            // JSON null inside it stays JSONObject.NULL instead of becoming Kotlin null.
            obj.keys().asSequence().forEach { k ->
                val v = obj.get(k)
                out[k] = when (v) {
                    is org.json.JSONObject -> v.keys().asSequence().associateWith { kk -> v.get(kk) }
                    // This branch compares with equals, so a top-level JSON null is stored as a
                    // Kotlin null under its key.
                    org.json.JSONObject.NULL -> null
                    else -> v
                }
            }
            // Malformed JSON falls into the catch and reads back as an empty map, just like a
            // missing key.
            out
        } catch (_: Exception) { emptyMap() }
    }

    /** service_region'u JSON olarak yazar (policy uygulanınca çağrılır). */
    private fun writeServiceRegion(region: Map<String, Any?>) {
        // This mirrors readServiceRegion. Maps nested one level deep become JSON objects with
        // their keys turned into strings, and null nested keys are skipped. If building the JSON
        // throws, the catch removes the stored region, so it then reads back empty.
        try {
            val obj = org.json.JSONObject()
            region.forEach { (k, v) ->
                when (v) {
                    is Map<*, *> -> {
                        val nested = org.json.JSONObject()
                        v.forEach { (kk, vv) -> if (kk != null) nested.put(kk.toString(), vv) }
                        obj.put(k, nested)
                    }
                    null -> obj.put(k, org.json.JSONObject.NULL)
                    else -> obj.put(k, v)
                }
            }
            // The region is saved only once the whole object has been built.
            prefs.edit().putString(SERVICE_REGION_JSON, obj.toString()).apply()
        } catch (_: Exception) {
            // Yazım hatasında kayıtlı değer silinir.
            prefs.edit().remove(SERVICE_REGION_JSON).apply()
        }
    }

    /**
     * The stored value is a flat JSON object whose keys are module ids.
     */
    private fun readModulesMap(): Map<String, Boolean> {
        val raw = prefs.getString(MODULES_JSON, null).orEmpty()
        if (raw.isBlank()) return emptyMap()
        return try {
            val obj = org.json.JSONObject(raw)
            // optBoolean turns any value it cannot read as a boolean into false.
            obj.keys().asSequence().associateWith { id -> obj.optBoolean(id, false) }
        } catch (_: Exception) {
            emptyMap()
        }
    }

    /**
     * Any earlier module map is replaced completely; nothing is merged.
     */
    private fun writeModulesMap(modules: Map<String, Boolean>) {
        val obj = org.json.JSONObject()
        modules.forEach { (k, v) -> obj.put(k, v) }
        prefs.edit().putString(MODULES_JSON, obj.toString()).apply()
    }

    /**
     * applyPolicy is the only caller, and it runs after the prefs writes.
     */
    private fun publishTenantPolicy(p: TenantPolicy) { _tenantPolicy.value = p }

    /**
     * This is raw boolean access to any key. The tenant-policy accessors below do not read through
     * it.
     */
    fun get(key: String, default: Boolean = false): Boolean = prefs.getBoolean(key, default)
    /**
     * Besides storing the value, a DARK_MAP key pushes it into the darkMap flow.
     */
    fun set(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
        if (key == DARK_MAP) _darkMap.value = value
    }

    /**
     * Returns "Google Maps" when nothing is stored.
     */
    fun navApp(): String = prefs.getString("nav_app", "Google Maps") ?: "Google Maps"
    fun setNavApp(value: String) = prefs.edit().putString("nav_app", value).apply()

    /**
     * Narrows the stored value to one of three ids. "tone" reads as "alert", and any other unknown
     * value, such as "xyz", reads as "dispatch".
     */
    fun alertSoundId(): String {
        val stored = prefs.getString("alert_sound", "dispatch") ?: "dispatch"
        return when (stored) {
            "dispatch", "ping", "alert" -> stored
            "tone" -> "alert"
            else -> "dispatch"
        }
    }
    /**
     * Stores the value without checking it; alertSoundId maps it when it is read.
     */
    fun setAlertSoundId(value: String) = prefs.edit().putString("alert_sound", value).apply()

    /**
     * Both keys must be present, otherwise the result is null. The values are stored as Float, so
     * the doubles returned can differ from the ones saved in their low digits.
     */
    fun lastLocation(): Pair<Double, Double>? {
        if (!prefs.contains("last_lat") || !prefs.contains("last_lng")) return null
        return prefs.getFloat("last_lat", 0f).toDouble() to prefs.getFloat("last_lng", 0f).toDouble()
    }
    fun saveLocation(lat: Double, lng: Double) {
        // Both coordinates go through one editor, so they are saved together.
        prefs.edit().putFloat("last_lat", lat.toFloat()).putFloat("last_lng", lng.toFloat()).apply()
    }

    /**
     * Runs at most once per install. Because it calls set(DARK_MAP, false), the darkMap flow is
     * also reset.
     */
    fun ensureActiveDefaults() {
        if (prefs.getBoolean(DEFAULTS_APPLIED, false)) return
        set(NOTIF, true)
        set(LOCATION, true)
        set(DARK_MAP, false)
        set(FOCUS, true)
        set(ZOOM_CUSTOMER, false)
        set(SMS, true)
        set(FULLSCREEN, true)
        set(AUTO_ACCEPT, true)
        set(OVERLAY, true)
        set(BATTERY, false)
        setNavApp("Google Maps")
        // The flag is written last, after all the defaults have been queued.
        prefs.edit().putBoolean(DEFAULTS_APPLIED, true).apply()
    }

    /**
     * Turns a server policy into persisted prefs plus a published TenantPolicy. An entry in the
     * modules map takes precedence over the matching DTO flag. For example, modules {"pool": true}
     * gives pool on, claim on, slots off and heatmap off, and the company becomes "distribution"
     * unless companyType is given.
     */
    fun applyPolicy(policy: com.ixmerix.courier.data.remote.dto.AppPolicyDto) {
        val modules = policy.modules?.mapValues { it.value } ?: emptyMap()
        writeModulesMap(modules)
        // When present, the "pool" module decides pool mode; otherwise a null poolMode counts as
        // off.
        val pool = if (modules.containsKey("pool")) {
            modules["pool"] == true
        } else {
            policy.poolMode == true
        }
        // Pool mode forces slots off. Otherwise a null showSlots counts as on, because the check
        // is != false.
        val slots = if (pool) false else {
            if (modules.containsKey("slots")) modules["slots"] == true else (policy.showSlots != false)
        }
        // When a "pool" module exists, claim copies it; otherwise it follows courierClaim, with
        // null counting as off.
        val claim = if (modules.containsKey("pool")) {
            modules["pool"] == true
        } else {
            policy.courierClaim == true
        }
        // Pool mode forces the heatmap off, following the same precedence as slots.
        val heatmap = if (pool) false else {
            if (modules.containsKey("heatmap")) modules["heatmap"] == true else (policy.showHeatmap != false)
        }
        // When present, the "payments_flex" module decides softPos; otherwise a null softpos
        // counts as on.
        val softPos = if (modules.containsKey("payments_flex")) {
            modules["payments_flex"] == true
        } else {
            policy.softpos != false
        }
        // Settlement is on unless the "settlement" module is explicitly false. There is no DTO
        // fallback, so an absent module means on.
        val settlement = modules["settlement"] != false
        // A null or blank companyType is derived from pool mode.
        val company = policy.companyType?.takeIf { it.isNotBlank() } ?: if (pool) "distribution" else "standard"
        // Verticals are trimmed, and blank entries are dropped before they are joined as CSV.
        val verticals = (policy.verticals ?: emptyList()).map { it.trim() }.filter { it.isNotEmpty() }
        val serviceRegion = policy.serviceRegion ?: emptyMap()

        set(SHOW_SLOTS, slots)
        set(POOL_MODE, pool)
        set(COURIER_CLAIM, claim)
        set(SHOW_HEATMAP, heatmap)
        set(SOFTPOS, softPos)
        set(SETTLEMENT, settlement)
        // readTenantPolicy splits this comma-joined list again, so a vertical containing a comma
        // would not read back as one entry.
        prefs.edit()
            .putString(COMPANY_TYPE, company)
            .putString(VERTICALS_CSV, verticals.joinToString(","))
            .apply()
        writeServiceRegion(serviceRegion)
        // Publishes the computed values directly, without rereading prefs, so collectors see the
        // new policy at once.
        publishTenantPolicy(
            TenantPolicy(
                showSlots = slots,
                poolMode = pool,
                courierClaim = claim,
                showHeatmap = heatmap,
                softPos = softPos,
                settlement = settlement,
                companyType = company,
                modules = modules,
                verticals = verticals,
                serviceRegion = serviceRegion
            )
        )
    }

    /** Profil foto URI'si. Yoksa null döner. */
    fun profilePhotoUri(): String? = prefs.getString(PROFILE_PHOTO_URI, null)?.takeIf { it.isNotBlank() }
    /**
     * A null or blank uri removes the key. profilePhotoUri also treats a blank value as absent.
     */
    fun setProfilePhotoUri(uri: String?) {
        prefs.edit().apply {
            if (uri.isNullOrBlank()) remove(PROFILE_PHOTO_URI) else putString(PROFILE_PHOTO_URI, uri)
        }.apply()
    }

    // Tenant policy okuyucuları.
    fun showSlots(): Boolean = tenantPolicy.value.showSlots
    /**
     * These read the published flow value, not prefs. Toggling these keys with set() does not
     * change what they return until applyPolicy runs again.
     */
    fun poolMode(): Boolean = tenantPolicy.value.poolMode
    fun courierClaim(): Boolean = tenantPolicy.value.courierClaim
    fun showHeatmap(): Boolean = tenantPolicy.value.showHeatmap
    fun softPosEnabled(): Boolean = tenantPolicy.value.softPos
    fun settlementEnabled(): Boolean = tenantPolicy.value.settlement
    fun moduleEnabled(id: String, default: Boolean = false): Boolean = tenantPolicy.value.moduleEnabled(id, default)

    /**
     * Kaydedilmiş API_URL / TUNNEL_URL / REMOTE_BASE_URL bayat mı?
     * Bayat host varsa sessizce silinir.
     */
    fun purgeStaleHosts() {
        // Blank values are skipped. Unlike apiUrl and tunnelUrl, the value is checked here without
        // trimming.
        listOf(API_URL, TUNNEL_URL, REMOTE_BASE_URL).forEach { k ->
            val raw = prefs.getString(k, null).orEmpty()
            if (raw.isBlank()) return@forEach
            if (isStaleHost(raw)) prefs.edit().remove(k).apply()
        }
    }

    /**
     * Kayıtlı API_URL. Bayat ise silinir ve defaultUrl döner; boşsa da defaultUrl döner.
     */
    fun apiUrl(defaultUrl: String): String {
        val raw = prefs.getString(API_URL, null)?.trim().orEmpty()
        // Reading has a side effect: a stale value is deleted before the default is returned.
        if (isStaleHost(raw)) {
            prefs.edit().remove(API_URL).apply()
            return defaultUrl
        }
        return if (raw.isBlank()) defaultUrl else raw
    }
    fun setApiUrl(value: String) {
        // Input that cannot be normalized is ignored: nothing is stored and nothing goes into the
        // history.
        val normalized = com.ixmerix.courier.data.remote.ApiHosts.normalize(value) ?: return
        // If the value is unchanged, the prefs write is skipped, but the URL is still moved to the
        // front of the history.
        if (prefs.getString(API_URL, null) == normalized) {
            rememberEndpoint(normalized)
            return
        }
        prefs.edit().putString(API_URL, normalized).apply()
        rememberEndpoint(normalized)
    }

    /**
     * Same read-and-purge rule as apiUrl, with "" as the default.
     */
    fun tunnelUrl(defaultUrl: String = ""): String {
        val raw = prefs.getString(TUNNEL_URL, null)?.trim().orEmpty()
        if (isStaleHost(raw)) {
            prefs.edit().remove(TUNNEL_URL).apply()
            return defaultUrl
        }
        return if (raw.isBlank()) defaultUrl else raw
    }
    fun setTunnelUrl(value: String) {
        val normalized = com.ixmerix.courier.data.remote.ApiHosts.normalize(value) ?: return
        if (prefs.getString(TUNNEL_URL, null) == normalized) {
            rememberEndpoint(normalized)
            return
        }
        prefs.edit().putString(TUNNEL_URL, normalized).apply()
        rememberEndpoint(normalized)
    }

    /**
     * Normalizes on every read, but unlike apiUrl it does not check for stale hosts.
     */
    fun remoteBaseUrl(): String? =
        com.ixmerix.courier.data.remote.ApiHosts.normalize(prefs.getString(REMOTE_BASE_URL, null))

    fun setRemoteBaseUrl(value: String?) {
        val normalized = com.ixmerix.courier.data.remote.ApiHosts.normalize(value)
        // Unlike setApiUrl, invalid or null input clears the stored value.
        if (normalized == null) {
            prefs.edit().remove(REMOTE_BASE_URL).apply()
            return
        }
        if (prefs.getString(REMOTE_BASE_URL, null) == normalized) {
            rememberEndpoint(normalized)
            return
        }
        prefs.edit().putString(REMOTE_BASE_URL, normalized).apply()
        rememberEndpoint(normalized)
    }

    /**
     * Entries are separated by newlines. Each one is normalized; invalid and stale entries are
     * dropped, then duplicates, and the result is capped at eight.
     */
    fun endpointHistory(): List<String> {
        val raw = prefs.getString(ENDPOINT_HISTORY, null).orEmpty()
        if (raw.isBlank()) return emptyList()
        return raw.split('\n')
            .mapNotNull { com.ixmerix.courier.data.remote.ApiHosts.normalize(it) }
            .filterNot { isStaleHost(it) }
            .distinct()
            .take(8)
    }

    fun rememberEndpoint(url: String) {
        val normalized = com.ixmerix.courier.data.remote.ApiHosts.normalize(url) ?: return
        // Stale URLs are never recorded.
        if (isStaleHost(normalized)) return
        val next = listOf(normalized).plus(endpointHistory())
            .distinct()
            .take(8)
        prefs.edit().putString(ENDPOINT_HISTORY, next.joinToString("\n")).apply()
    }

    fun applyRemoteConfig(publicBaseUrl: String?) {
        // A null or invalid published URL leaves every setting untouched.
        val normalized = com.ixmerix.courier.data.remote.ApiHosts.normalize(publicBaseUrl) ?: return
        setRemoteBaseUrl(normalized)
        // The tunnel slot is overwritten only when the published URL matches a known tunnel
        // service.
        if (isRemoteTunnel(normalized)) setTunnelUrl(normalized)

        // API_URL boş, bayat ya da bir tünel ise yayınlanan URL'e çekilir.
        val currentRaw = prefs.getString(API_URL, null).orEmpty()
        // A user-chosen API_URL that is not a tunnel is kept. Only an empty, stale or tunnel value
        // is replaced.
        if (currentRaw.isBlank() || isStaleHost(currentRaw) || isRemoteTunnel(currentRaw)) {
            setApiUrl(normalized)
        }
        // Makes sure the published URL ends up first in the history.
        rememberEndpoint(normalized)
    }

    /**
     * A null list leaves the history untouched; each URL is normalized and filtered by
     * rememberEndpoint.
     */
    fun applyEndpoints(urls: List<String>?) {
        urls.orEmpty()
            .forEach { rememberEndpoint(it) }
    }

    /**
     * Kullanıcı listeden bir server silmek istediğinde — host hangi bucket'a
     * düşmüşse oradan ÇIKAR (API_URL / TUNNEL_URL / REMOTE_BASE_URL /
     * endpoint_history). Eşleşme tam URL ya da host üzerinden yapılır.
     */
    fun forgetHost(url: String) {
        // If normalization fails, the trimmed input with a trailing slash is used instead, and
        // blank input returns without changing anything.
        val want = com.ixmerix.courier.data.remote.ApiHosts.normalize(url) ?: run {
            // normalize null dönerse ham string'le dene.
            val raw = url.trim()
            if (raw.isBlank()) return
            if (raw.endsWith("/")) raw else "$raw/"
        }
        // Empty when the URL cannot be parsed; in that case only case-insensitive exact matches
        // are removed.
        val wantHost = want.toHttpUrlOrNull()?.host.orEmpty().lowercase()

        fun dropIfMatching(key: String) {
            val current = prefs.getString(key, null).orEmpty()
            val currentHost = current.toHttpUrlOrNull()?.host.orEmpty().lowercase()
            if (current.equals(want, ignoreCase = true) ||
                (wantHost.isNotBlank() && currentHost == wantHost)
            ) {
                prefs.edit().remove(key).apply()
            }
        }
        dropIfMatching(API_URL)
        dropIfMatching(TUNNEL_URL)
        dropIfMatching(REMOTE_BASE_URL)

        // endpointHistory has already dropped invalid and stale entries, so rewriting the key
        // removes them from storage as well.
        val next = endpointHistory()
            .filterNot { endpoint ->
                val h = endpoint.toHttpUrlOrNull()?.host.orEmpty().lowercase()
                endpoint.equals(want, ignoreCase = true) ||
                    (wantHost.isNotBlank() && h == wantHost)
            }
        prefs.edit().putString(ENDPOINT_HISTORY, next.joinToString("\n")).apply()
    }

    /**
     * The order is: remote base URL, then API_URL, then the tunnel URL, then the ApiConfig
     * default. The apiUrl and tunnelUrl calls may delete stale values as they are read.
     */
    fun resolvedPreferredUrl(): String =
        remoteBaseUrl()
            ?: com.ixmerix.courier.data.remote.ApiHosts.normalize(apiUrl(""))
            ?: com.ixmerix.courier.data.remote.ApiHosts.normalize(tunnelUrl(""))
            ?: com.ixmerix.courier.data.remote.ApiConfig.defaultPreferredUrl()

    private fun isRemoteTunnel(url: String): Boolean {
        val lowerUrl = url.lowercase()
        // A case-insensitive substring match anywhere in the URL, not only in the host.
        return lowerUrl.contains("ngrok") ||
            lowerUrl.contains("trycloudflare") ||
            lowerUrl.contains("cfargotunnel") ||
            lowerUrl.contains("pinggy")
    }

    /**
     * Bayat host'ları reddeder: engelli loopback adresleri, eski host'lar ve
     * bilinen geçici tünel adresleri. Sabitlenmiş host'lar her zaman kabul edilir.
     */
    private fun isStaleHost(url: String): Boolean {
        // A blank URL is never stale. A pinned host is accepted before any other check runs.
        if (url.isBlank()) return false
        if (com.ixmerix.courier.data.remote.ApiHosts.isPinnedHost(url)) return false
        // Engelli loopback adresleri bayat sayılır.
        if (com.ixmerix.courier.data.remote.ApiHosts.isBlockedLoopback(url)) return true
        // A URL whose host cannot be parsed counts as not stale, so the substring list below only
        // ever applies to parseable URLs.
        val host = url.toHttpUrlOrNull()?.host?.lowercase() ?: return false
        // Eski host'lar bayat sayılır.
        if (host == "app-tunnel.example") return true
        if (host == "app-local.example" || host == "app-main.example") return true
        if (host == "app-tr.example" || host == "www.app-tr.example") return true

        val suspicious = listOf(
            "trycloudflare",
            "ngrok-free",
            "yields-remainder",
            "automotive-swaziland",
            "compliance-keith",
            "reservations-launched",
            "lanes-beads",
            "transactions-rental",
            "mating-peripherals-upper-holland",
            "philip-epinions-easter-information",
            "treasure-holland-movers-soap",
            "hand-better-magical-something",
            "muslim-table-silicon-jennifer",
            "generation-pierre-your-endless",
            "condition-viruses-november-farmers",
            "economics-step-changes-valued",
            "learned-lovers-scoop-conducted",
            "memorial-contributor-experts-faces",
            "create-prefer-deal-built",
            "wiley-lamb-devoted-isp",
            "203.0.113.7"
        )
        // Each listed fragment is matched case-insensitively against the whole URL, including the
        // path and query.
        return suspicious.any { url.contains(it, ignoreCase = true) }
    }
}
