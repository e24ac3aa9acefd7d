/*
 * Handles each location fix from a flow. It updates the bearing, speed and accuracy float states,
 * saves the coordinates to the settings store at a throttled rate, and publishes the latitude and
 * longitude pair as the produced state. The throttle keeps its last-save time in a shared LongRef,
 * so the time carries across emissions and across collectors given the same ref.
 */
package com.ixmerix.courier.ui.screens.tracking

import android.location.Location
import android.os.SystemClock
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.ProduceStateScope
import com.ixmerix.courier.core.AppConfig
import com.ixmerix.courier.data.local.SettingsStore
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class TrackingScreenLocationCollector(
    private val lastSave: Ref.LongRef,
    private val settingsStore: SettingsStore,
    private val produceStateScope: ProduceStateScope<Pair<Double?, Double?>>,
    private val gpsBearing: MutableFloatState,
    private val gpsSpeed: MutableFloatState,
    private val gpsAccuracy: MutableFloatState,
) : FlowCollector<Location> {
    override suspend fun emit(value: Location) {
        // A fix without a bearing sets NaN, and a fix without an accuracy falls back to 20.
        trackingScreenSetGpsBearing(gpsBearing, if (value.hasBearing()) value.bearing else Float.NaN)
        trackingScreenSetGpsSpeed(gpsSpeed, value.speed)
        trackingScreenSetGpsAccuracy(gpsAccuracy, if (value.hasAccuracy()) value.accuracy else 20f)

        // Persist the last known location at most every 12 seconds.
        val now: Long = SystemClock.elapsedRealtime()
        // Elapsed realtime is used because it is monotonic. For example, if the last save was at
        // 10000 ms and the interval is L ms, a fix at 10000 + L ms or later saves and moves the
        // ref, while earlier fixes skip saving.
        if (now - lastSave.element >= AppConfig.LOCATION_SAVE_MS) {
            settingsStore.saveLocation(value.latitude, value.longitude)
            lastSave.element = now
        }

        // The produced state updates on every fix, whether or not it was saved.
        produceStateScope.value = value.latitude to value.longitude
    }
}
