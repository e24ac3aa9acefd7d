/*
 * Consumes location updates and copies bearing, speed and accuracy into Compose float states. It
 * saves the position through SettingsStore no more often than AppConfig.LOCATION_SAVE_MS, then
 * publishes latitude and longitude as the produced state. The shared lastSave holder keeps the
 * last save time from one emission to the next.
 */
package com.ixmerix.courier.ui.screens.home

import android.location.Location
import android.os.SystemClock

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.ProduceStateScope

import com.ixmerix.courier.core.AppConfig
import com.ixmerix.courier.data.local.SettingsStore

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.FlowCollector

private class LocationCollector(
    private val lastSave: Ref.LongRef,
    private val settingsStore: SettingsStore,
    private val scope: ProduceStateScope<Pair<Double, Double>>,
    private val gpsBearingDelegate: MutableFloatState,
    private val gpsSpeedDelegate: MutableFloatState,
    private val gpsAccuracyDelegate: MutableFloatState
) : FlowCollector<Location> {
    override suspend fun emit(value: Location) {
        // NaN marks a missing bearing, so readers can tell it apart from a real heading of 0.
        gpsBearingDelegate.floatValue = if (value.hasBearing()) value.bearing else Float.NaN
        gpsSpeedDelegate.floatValue = value.speed
        // When the fix has no accuracy, 20 is used instead.
        gpsAccuracyDelegate.floatValue = if (value.hasAccuracy()) value.accuracy else 20f
        // Elapsed realtime is monotonic, so wall-clock changes do not affect the save throttle.
        val now = SystemClock.elapsedRealtime()
        // Persist the position at most once every 12 seconds
        if (now - lastSave.element >= AppConfig.LOCATION_SAVE_MS) {
            settingsStore.saveLocation(value.latitude, value.longitude)
            // After a save at time t, the next save happens on the first fix at t plus the
            // interval or later.
            lastSave.element = now
        }
        // The position is published on every fix, even when it is not saved.
        scope.value = value.latitude to value.longitude
    }
}
