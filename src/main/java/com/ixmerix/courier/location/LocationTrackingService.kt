package com.ixmerix.courier.location

import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import android.os.SystemClock
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import androidx.core.location.LocationRequestCompat
import com.ixmerix.courier.IxmerixApp
import com.ixmerix.courier.R
import com.ixmerix.courier.core.AppConfig
import com.ixmerix.courier.core.AppResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Ön plan konum servisi: kuryenin konumunu sunucuya yükler ve son konumu kaydeder. Aralık kademesi
 * aktif siparişe (ActiveDutyStore) ve kuryenin durup durmadığına göre seçilir.
 */
class LocationTrackingService : Service() {

    private enum class Tier(val intervalMs: Long, val fastestMs: Long, val minDistanceM: Float, val quality: Int) {
        ACTIVE(AppConfig.LOCATION_INTERVAL_MS, AppConfig.LOCATION_FASTEST_MS, AppConfig.LOCATION_MIN_DISTANCE_M, LocationRequestCompat.QUALITY_HIGH_ACCURACY),
        BACKGROUND(AppConfig.LOCATION_BG_INTERVAL_MS, AppConfig.LOCATION_BG_FASTEST_MS, AppConfig.LOCATION_BG_MIN_DISTANCE_M, LocationRequestCompat.QUALITY_BALANCED_POWER_ACCURACY),
        IDLE(AppConfig.LOCATION_IDLE_INTERVAL_MS, AppConfig.LOCATION_IDLE_FASTEST_MS, AppConfig.LOCATION_IDLE_MIN_DISTANCE_M, LocationRequestCompat.QUALITY_LOW_POWER),
    }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var loop: Job? = null
    private var updates: Job? = null
    private var tier: Tier? = null
    private var lastUploaded: Pair<Double, Double>? = null
    private var lastSaveAt = 0L
    // Where the courier last moved beyond the stationary radius, and when.
    private var anchor: Pair<Double, Double>? = null
    private var anchorAt = 0L

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        NotificationManagerCompat.from(this).createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(getString(R.string.location_channel_name))
                .setDescription(getString(R.string.location_channel_desc))
                .build(),
        )
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_fg)
            .setContentTitle(getString(R.string.location_notification_title))
            .setContentText(getString(R.string.location_notification_text))
            .setOngoing(true)
            .build()
        ServiceCompat.startForeground(this, NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
        TrackingController.seed?.let {
            TrackingController.seed = null
            onFix(it.first, it.second)
        }
        // Re-picks the tier every 12 s, so a new active order or a stop is followed without waiting for a fix.
        if (loop == null) {
            loop = scope.launch {
                while (true) {
                    follow(pickTier())
                    delay(AppConfig.LOCATION_SAVE_MS)
                }
            }
        }
        return START_STICKY
    }

    override fun onDestroy() {
        scope.cancel()
        TrackingController.onServiceDestroyed()
        super.onDestroy()
    }

    private fun pickTier(): Tier = when {
        ActiveDutyStore.hasActiveOrder(this) -> Tier.ACTIVE
        anchor != null && SystemClock.elapsedRealtime() - anchorAt >= AppConfig.LOCATION_STATIONARY_MS -> Tier.IDLE
        else -> Tier.BACKGROUND
    }

    private fun follow(next: Tier) {
        if (next == tier) return
        tier = next
        updates?.cancel()
        val client = LocationClient(this, next.intervalMs, next.fastestMs, next.minDistanceM, next.quality, next.intervalMs)
        updates = scope.launch {
            try {
                client.updates().collect { onFix(it.latitude, it.longitude) }
            } catch (e: SecurityException) {
                // Permission was revoked; the service stops.
                stopSelf()
            }
        }
    }

    private fun onFix(lat: Double, lng: Double) {
        val now = SystemClock.elapsedRealtime()
        val app = application as IxmerixApp
        val here = lat to lng
        val from = anchor
        if (from == null || Geo.meters(from.first, from.second, lat, lng) > AppConfig.LOCATION_STATIONARY_M) {
            anchor = here
            anchorAt = now
        }
        if (lastSaveAt == 0L || now - lastSaveAt >= AppConfig.LOCATION_SAVE_MS) {
            lastSaveAt = now
            app.container.settingsStore.saveLocation(lat, lng)
        }
        val sent = lastUploaded
        if (sent == null || Geo.meters(sent.first, sent.second, lat, lng) >= AppConfig.LOCATION_UPLOAD_MIN_M) {
            scope.launch {
                if (app.container.courierRepository.updateLocation(lat, lng) is AppResult.Ok) lastUploaded = here
            }
        }
        follow(pickTier())
    }

    private companion object {
        const val CHANNEL_ID = "location_tracking"
        const val NOTIFICATION_ID = 4201
    }
}
