/*
 * Feeds each compass value emitted by a float flow into a Compose float state through
 * trackingScreenSetCompass.
 */
package com.ixmerix.courier.ui.screens.tracking

import androidx.compose.runtime.MutableFloatState
import kotlinx.coroutines.flow.FlowCollector

internal class TrackingScreenCompassCollector(
    private val compass: MutableFloatState,
) : FlowCollector<Float> {
    override suspend fun emit(value: Float) {
        trackingScreenSetCompass(compass, value)
    }
}
