/*
 * Holds a map runtime, theme flag, context, optional map, nullable restaurant, customer and
 * courier coordinates, a bearing, a 3D flag and a recenter key, and hands them with the style to
 * applyLoadedStyle once MapLibre reports the style loaded. All values are fixed at construction,
 * so a later style load sees the values from when this callback was created, not newer ones.
 */
package com.ixmerix.courier.ui.screens.tracking

import android.content.Context
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.Style

/**
 * Null coordinates are passed through unchanged.
 */
internal class TrackingMapStyleLoadedCallback(
    private val runtime: MapRuntime,
    private val darkStyle: Boolean,
    private val context: Context,
    private val map: MapLibreMap?,
    private val restaurantLat: Double?,
    private val restaurantLng: Double?,
    private val customerLat: Double?,
    private val customerLng: Double?,
    private val courierLat: Double?,
    private val courierLng: Double?,
    private val bearing: Float,
    private val map3d: Boolean,
    private val recenterKey: Int,
) : Style.OnStyleLoaded {
    override fun onStyleLoaded(style: Style) {
        // Forwards the captured positions, bearing, 3D flag and recenter key, plus the loaded style,
        // to applyLoadedStyle.
        applyLoadedStyle(
            runtime, darkStyle, context, map, restaurantLat, restaurantLng, customerLat, customerLng,
            courierLat, courierLng, bearing, map3d, recenterKey,
            style,
        )
    }
}
