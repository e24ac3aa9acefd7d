/*
 * Holds compile-time constants for location request timing and distances, map camera and animation
 * values, live-connection and polling timings, reroute thresholds and the session preferences
 * name.
 */
package com.ixmerix.courier.core

/** Harita, takip ve zamanlama sabitleri. */
object AppConfig {
    const val LOCATION_INTERVAL_MS = 20_000L
    /**
     * Each FASTEST value stays below its INTERVAL partner: 12_000 vs 20_000 here, 2_500 vs 4_000
     * and 1_200 vs 2_000 on the map, 60_000 vs 90_000 in the background and 180_000 vs 300_000
     * when idle.
     */
    const val LOCATION_FASTEST_MS = 12_000L
    const val LOCATION_SAVE_MS = 12_000L
    const val LOCATION_MIN_DISTANCE_M = 25f
    const val LOCATION_UPLOAD_MIN_M = 25.0

    // Harita ekranı — hareket takibi
    const val MAP_LOCATION_INTERVAL_MS = 4_000L
    const val MAP_LOCATION_FASTEST_MS = 2_500L
    const val MAP_LOCATION_MIN_DISTANCE_M = 8f
    const val MAP_3D_INTERVAL_MS = 2_000L
    const val MAP_3D_FASTEST_MS = 1_200L
    const val MAP_MOVE_THRESHOLD_M = 9.0
    /**
     * Unlike the other _MS values, this one is an Int, not a Long.
     */
    const val MAP_CAMERA_ANIM_MS = 920

    const val LIVE_HEARTBEAT_SEC = 15
    const val LIVE_RECONNECT_OK_MS = 800L
    const val LIVE_RECONNECT_FAIL_MS = 1500L
    const val HOME_POLL_MS = 12_000L
    const val HEATMAP_REFRESH_MS = 90_000L

    const val OVERVIEW_ZOOM = 14.6
    const val FOLLOW_ZOOM = 18.2
    const val MAP_TILT = 95.0
    const val FOLLOW_TILT = 95.0
    const val MARKER_ANIM_MS = 1400L
    const val REROUTE_AFTER_M = 100.0
    const val REROUTE_HITS = 5

    /**
     * DeviceIdProvider keeps the device id in the preferences file with this name, so renaming it
     * leaves the stored id unread.
     */
    const val PREFS = "ixmerix_session"
    const val HEADER_DEVICE = "X-Device-ID"

    /** Arka plan konum servisi */
    const val LOCATION_BG_INTERVAL_MS = 90_000L
    const val LOCATION_BG_FASTEST_MS = 60_000L
    const val LOCATION_BG_MIN_DISTANCE_M = 80f

    /** Müsait / boşta — daha seyrek konum isteği */
    const val LOCATION_IDLE_INTERVAL_MS = 300_000L
    const val LOCATION_IDLE_FASTEST_MS = 180_000L
    const val LOCATION_IDLE_MIN_DISTANCE_M = 150f

    /** Duraklama eşikleri (mesafe / süre) */
    const val LOCATION_STATIONARY_M = 22.0
    const val LOCATION_STATIONARY_MS = 90_000L
}
