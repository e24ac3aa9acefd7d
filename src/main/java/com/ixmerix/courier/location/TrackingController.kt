package com.ixmerix.courier.location

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/** Arka plan konum takibini (LocationTrackingService) başlatır ve durdurur. */
object TrackingController {
    @Volatile
    private var running = false

    /** The service takes it once, as its first position, before the first fix. */
    @Volatile
    internal var seed: Pair<Double, Double>? = null

    fun isLocationPermissionGranted(context: Context): Boolean =
        listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).any {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }

    fun seedForegroundLocation(lat: Double, lng: Double) {
        seed = lat to lng
    }

    /** Starts the service once; later calls do nothing while it runs. Without location permission nothing starts. */
    fun start(context: Context) {
        if (running || !isLocationPermissionGranted(context)) return
        running = true
        ContextCompat.startForegroundService(context, Intent(context, LocationTrackingService::class.java))
    }

    fun stop(context: Context) {
        running = false
        context.stopService(Intent(context, LocationTrackingService::class.java))
    }

    internal fun onServiceDestroyed() {
        running = false
    }
}
