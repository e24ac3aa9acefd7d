/*
 * Tears down the tracking map when its disposable effect ends: first the runtime's mover is
 * stopped, then the map view is paused, stopped and destroyed.
 */
package com.ixmerix.courier.ui.screens.tracking

import androidx.compose.runtime.DisposableEffectResult
import org.maplibre.android.maps.MapView

internal class TrackingMapDisposeEffect(
    private val runtime: MapRuntime,
    private val mapView: MapView,
) : DisposableEffectResult {
    override fun dispose() {
        runtime.mover.stop()
        // The lifecycle calls run in pause, stop, destroy order, and an exception from any of them
        // is ignored so dispose returns normally.
        try {
            mapView.onPause()
            mapView.onStop()
            mapView.onDestroy()
        } catch (_: Exception) {
        }
    }
}
