/*
 * Carries tenant policy flags with permissive defaults, and derives business-type checks from
 * companyType and verticals and a map bounding box from serviceRegion. Vertical checks compare
 * lowercased names against fixed sets.
 */
package com.ixmerix.courier.data.local

/** Tenant-level policy flags. */
data class TenantPolicy(
    val showSlots: Boolean = true,
    val poolMode: Boolean = false,
    val courierClaim: Boolean = false,
    val showHeatmap: Boolean = true,
    val softPos: Boolean = true,
    val settlement: Boolean = true,
    val companyType: String = "standard",
    val modules: Map<String, Boolean> = emptyMap(),
    val verticals: List<String> = emptyList(),
    val serviceRegion: Map<String, Any?> = emptyMap(),
) {
    /**
     * The fallback applies only when the id is absent, so an explicit false entry stays false.
     */
    fun moduleEnabled(id: String, fallback: Boolean = false): Boolean =
        modules[id] ?: fallback

    fun isDistribution(): Boolean = companyType.equals("distribution", ignoreCase = true)
    /**
     * True for any food/yemek/market vertical, or for a non-distribution tenant with no verticals;
     * for example, ["Parcel","Food"] gives true here but false from isParcelOrDocument.
     */
    fun isFoodOrMarket(): Boolean {
        val v = verticals.map { it.lowercase() }
        if (v.any { it in setOf("food", "yemek", "market") }) return true
        return !isDistribution() && v.isEmpty()
    }
    fun isParcelOrDocument(): Boolean {
        val v = verticals.map { it.lowercase() }
        if (v.any { it in setOf("parcel", "parca", "document", "evrak", "logistics", "lojistik") }) {
            return !v.any { it in setOf("food", "yemek", "market") }
        }
        return false
    }

    /** [minLat, minLng, maxLat, maxLng] veya null */
    fun regionBbox(): DoubleArray? {
        // Coordinates may arrive as numbers or numeric strings, so "41.2" becomes 41.2; a missing
        // bbox, or any missing or unparseable corner, yields null instead of a partial box.
        val box = serviceRegion["bbox"] as? Map<*, *> ?: return null
        fun num(key: String): Double? = when (val v = box[key]) {
            is Number -> v.toDouble()
            is String -> v.toDoubleOrNull()
            else -> null
        }
        val minLat = num("min_lat") ?: return null
        val minLng = num("min_lng") ?: return null
        val maxLat = num("max_lat") ?: return null
        val maxLng = num("max_lng") ?: return null
        return doubleArrayOf(minLat, minLng, maxLat, maxLng)
    }
}
