/*
 * Checks and orders the base URLs the client may call. normalize trims a value, adds a trailing
 * slash, and rejects unparsable URLs and loopback hosts. It accepts private LAN hosts only when
 * pinHosts has already recorded them. normalizeAllowLan skips that LAN check. candidates gathers
 * URLs from SettingsStore and ApiConfig in a fixed priority and normalizes each one. pinnedHosts
 * is shared state that only grows, and it is replaced as a whole set on each change.
 */
package com.ixmerix.courier.data.remote

import com.ixmerix.courier.data.local.SettingsStore
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

object ApiHosts {
    /** Hosts that [normalize] accepts even when they look like private LAN addresses. */
    @Volatile
    private var pinnedHosts: Set<String> = emptySet()

    /**
     * Each URL adds its lowercased host twice: once parsed as given and once after
     * normalizeAllowLan adds the slash. Unparsable entries add nothing, and an empty result leaves
     * the pinned set unchanged.
     */
    fun pinHosts(urls: Collection<String>) {
        val next = buildSet {
            for (raw in urls) {
                raw.toHttpUrlOrNull()?.host?.lowercase()?.let { add(it) }
                normalizeAllowLan(raw)?.let { n ->
                    n.toHttpUrlOrNull()?.host?.lowercase()?.let { add(it) }
                }
            }
        }
        if (next.isNotEmpty()) pinnedHosts = pinnedHosts + next
    }

    fun isPinnedHost(url: String): Boolean {
        val host = url.toHttpUrlOrNull()?.host?.lowercase() ?: return false
        return host.isNotBlank() && host in pinnedHosts
    }

    fun normalize(value: String?): String? {
        val n = value?.trim().orEmpty()
        if (n.isBlank()) return null
        val slashed = if (n.endsWith("/")) n else "$n/"
        if (slashed.toHttpUrlOrNull() == null) return null
        if (isBlockedLoopback(slashed)) return null
        if (isPrivateLan(slashed)) {
            if (!isPinnedHost(slashed)) return null
        }
        return slashed
    }

    /** Accepts LAN/private values; never accepts loopback. */
    fun normalizeAllowLan(value: String?): String? {
        val n = value?.trim().orEmpty()
        if (n.isBlank()) return null
        val slashed = if (n.endsWith("/")) n else "$n/"
        if (slashed.toHttpUrlOrNull() == null) return null
        if (isBlockedLoopback(slashed)) return null
        return slashed
    }

    fun isBlockedLoopback(url: String): Boolean {
        val host = url.toHttpUrlOrNull()?.host?.lowercase() ?: return false
        // Any host ending in ".local" is treated as loopback, so both normalize functions reject
        // the placeholder from ApiConfig.defaultPreferredUrl.
        return host == "127.0.0.1" || host == "localhost" || host == "10.0.2.2" || host.endsWith(".local")
    }

    fun isPrivateLan(url: String): Boolean {
        val host = url.toHttpUrlOrNull()?.host?.lowercase() ?: return false
        if (isBlockedLoopback(url)) return true
        // Matching is by text prefix on the host: 192.168., 10., and 172.16. through 172.31.
        return host.startsWith("192.168.") ||
            host.startsWith("10.") ||
            host.startsWith("172.16.") ||
            host.startsWith("172.17.") ||
            host.startsWith("172.18.") ||
            host.startsWith("172.19.") ||
            (20..29).any { host.startsWith("172.$it.") } ||
            host.startsWith("172.30.") ||
            host.startsWith("172.31.")
    }

    /**
     * Ordered, de-duplicated candidate base URLs.
     */
    fun candidates(settings: SettingsStore): List<String> {
        // The insertion-ordered set keeps the first place a URL appears, so an earlier source wins
        // and later duplicates are dropped.
        val out = LinkedHashSet<String>()
        fun add(url: String?) {
            normalize(url)?.let { out.add(it) }
        }
        add(settings.remoteBaseUrl())
        add(settings.tunnelUrl(""))
        add(settings.apiUrl(""))
        settings.endpointHistory().forEach { add(it) }
        add(ApiConfig.stableEndpointUrl())
        add(ApiConfig.defaultTunnelUrl())
        add("https://www.courier-api.example/")
        val base = "https://www.courier-api.example/"
        if (base.isNotBlank()) {
            // pinHosts runs before add, so normalize accepts base even if its host were private.
            // The pin stays in place for later normalize calls.
            pinHosts(listOf(base))
            add(base)
        }
        return out.toList()
    }
}
