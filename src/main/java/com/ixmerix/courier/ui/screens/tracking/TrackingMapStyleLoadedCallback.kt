package com.ixmerix.courier.ui.screens.tracking

import android.content.Context
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.Style

/**
 * Runs when the map style finishes loading.
 */
internal class TrackingMapStyleLoadedCallback(
    private val runtime: MapRuntime,
    private val darkStyle: Boolean,
    private val context: Context,
    private val map: MapLibreMap?,
    private val lat1: Double?,
    private val lng1: Double?,
    private val lat2: Double?,
    private val lng2: Double?,
    private val lat3: Double?,
    private val lng3: Double?,
    private val bearing: Float,
    private val followMode: Boolean,
    private val recenterKey: Int,
) : Style.OnStyleLoaded {
    public override fun onStyleLoaded(style: Style) {
        // Forwards the captured positions, bearing, follow state and recenter key, plus the loaded
        // style, to trackingMapLambda6.
        trackingMapLambda6(
            runtime, darkStyle, context, map, lat1, lng1, lat2, lng2, lat3, lng3,
            bearing, followMode, recenterKey,
            style,
        )
    }
}
