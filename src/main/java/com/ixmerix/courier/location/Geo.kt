/*
 * Geometry and display helpers for courier locations. A haversine distance on a sphere of radius
 * 6,371,000 m underlies the null-tolerant wrapper and the radius check. The file also formats a
 * km/ETA label and detects drinks by keyword.
 */
package com.ixmerix.courier.location

import java.util.Locale

object Geo {
    /**
     * The default radius used by within, in metres.
     */
    const val ACTION_RADIUS_M = 300.0

    /**
     * Haversine formula: a is the squared half-chord between the points, and c is the central
     * angle in radians.
     */
    fun meters(fromLat: Double, fromLng: Double, toLat: Double, toLng: Double): Double {
        val r = 6_371_000.0
        val phi1 = Math.toRadians(fromLat)
        val phi2 = Math.toRadians(toLat)
        val dPhi = Math.toRadians(toLat - fromLat)
        val dLamb = Math.toRadians(toLng - fromLng)
        val a = Math.sin(dPhi / 2) * Math.sin(dPhi / 2) +
            Math.cos(phi1) * Math.cos(phi2) * Math.sin(dLamb / 2) * Math.sin(dLamb / 2)
        val c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))
        return r * c
    }

    /**
     * Pair first is latitude and second is longitude. Any missing input yields null instead of a
     * distance.
     */
    fun meters(from: Pair<Double, Double>?, toLat: Double?, toLng: Double?): Double? {
        if (from == null || toLat == null || toLng == null) return null
        return meters(from.first, from.second, toLat, toLng)
    }

    /**
     * A missing position or target counts as outside, and the boundary is inclusive.
     */
    fun within(from: Pair<Double, Double>?, toLat: Double?, toLng: Double?, radiusM: Double = ACTION_RADIUS_M): Boolean {
        val m = meters(from, toLat, toLng) ?: return false
        return m <= radiusM
    }

    fun formatKmEta(meters: Double?): String {
        if (meters == null) return ""
        val km = meters / 1000.0
        // Assumes 22 km/h. For example, 5,500 m gives 5.5 / 22 × 60 = 15 minutes; the value is
        // truncated and never below 1.
        val minutes = ((km / 22.0) * 60.0).toInt().coerceAtLeast(1)
        // The Turkish locale uses a decimal comma, so this prints "5,50 km (15 dk)".
        return String.format(Locale("tr", "TR"), "%.2f km (%d dk)", km, minutes)
    }

    /** Teslimat notlari / urun adlarinda icecek gecip gecmedigini bulur. */
    fun hasDrink(notes: String?, itemNames: List<String>): Boolean {
        // Notes and item names are joined with spaces, lowercased, and checked by plain substring
        // match against the keywords.
        val hay = (listOfNotNull(notes) + itemNames).joinToString(" ").lowercase()
        return listOf("içecek", "icecek", "kola", "ayran", "fanta", "sprite", "çay", "kahve")
            .any { hay.contains(it) }
    }
}
