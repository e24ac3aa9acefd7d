package com.ixmerix.courier.ui.screens.tracking

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

/**
 * Holds every tracking map argument so the same call can be replayed on recomposition.
 */
internal class TrackingMapRecomposeLambda(
    private val lat1: Double?,
    private val lng1: Double?,
    private val lat2: Double?,
    private val lng2: Double?,
    private val lat3: Double?,
    private val lng3: Double?,
    private val route: List<*>?,
    private val showRoute: Boolean,
    private val stops: List<*>?,
    private val bounds: DoubleArray?,
    private val followMode: Boolean,
    private val tilt3d: Boolean,
    private val bearing: Float,
    private val compass: Float,
    private val recenterKey: Int,
    private val onRecenter: Function0<Unit?>?,
    private val onMapMoved: Function2<Double?, Double?, Unit?>?,
    private val modifier: Modifier?,
    private val changed: Int,
    private val changed1: Int,
    private val defaults: Int,
) : Function2<Any?, Any?, Any?> {
    public override fun invoke(composer: Any?, flags: Any?): Any? {
        // Argument order must match trackingMapLambda2; composer and flags arrive untyped and are
        // cast to Composer and Int.
        return trackingMapLambda2(
            lat1, lng1, lat2, lng2, lat3, lng3, route, showRoute, stops, bounds,
            followMode, tilt3d, bearing, compass, recenterKey, onRecenter,
            onMapMoved, modifier,
            changed, changed1, defaults,
            composer as Composer, (flags as Int).toInt(),
        )
    }
}
