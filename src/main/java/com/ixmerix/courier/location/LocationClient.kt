package com.ixmerix.courier.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat
import androidx.core.location.LocationListenerCompat
import androidx.core.location.LocationManagerCompat
import androidx.core.location.LocationRequestCompat
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Konum güncellemeleri, platform LocationManager üzerinden. [priority] kalite sabitidir
 * (100 yüksek doğruluk, 102 dengeli, 104 düşük güç).
 */
class LocationClient(
    private val context: Context,
    private val intervalMs: Long,
    private val fastestMs: Long,
    private val minDistanceM: Float,
    private val priority: Int,
    private val maxUpdateDelayMs: Long,
) {
    /** Toplanırken güncellemeleri ister; toplama bitince isteği kaldırır. İzin yoksa SecurityException ile biter. */
    @SuppressLint("MissingPermission")
    fun updates(): Flow<Location> = callbackFlow {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The fused provider (API 31+) honours the quality; without it GPS is used.
        val provider = if (LocationManagerCompat.hasProvider(manager, LocationManager.FUSED_PROVIDER)) {
            LocationManager.FUSED_PROVIDER
        } else {
            LocationManager.GPS_PROVIDER
        }
        val request = LocationRequestCompat.Builder(intervalMs)
            .setQuality(priority)
            .setMinUpdateIntervalMillis(fastestMs)
            .setMinUpdateDistanceMeters(minDistanceM)
            .setMaxUpdateDelayMillis(maxUpdateDelayMs)
            .build()
        val listener = LocationListenerCompat { trySend(it) }
        LocationManagerCompat.requestLocationUpdates(
            manager, provider, request, ContextCompat.getMainExecutor(context), listener,
        )
        awaitClose { LocationManagerCompat.removeUpdates(manager, listener) }
    }
}
