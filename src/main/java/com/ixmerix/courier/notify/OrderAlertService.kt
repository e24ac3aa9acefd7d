package com.ixmerix.courier.notify

import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import com.ixmerix.courier.IxmerixApp
import com.ixmerix.courier.MainActivity
import com.ixmerix.courier.R

/**
 * Uygulama kapalıyken de sipariş uyarılarını (container.orderAlerts) ayakta tutan ön plan
 * servisi. Tekrarlanan başlatmalar zararsızdır: koordinatör zaten çalışıyorsa bir şey yapmaz.
 */
class OrderAlertService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val nm = NotificationManagerCompat.from(this)
        nm.createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(getString(R.string.order_alert_service_channel))
                .setDescription(getString(R.string.order_alert_service_channel_desc))
                .build(),
        )
        val open = PendingIntent.getActivity(
            this, 0, Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_fg)
            .setContentTitle(getString(R.string.order_alert_service_title))
            .setContentText(getString(R.string.order_alert_service_text))
            .setOngoing(true)
            .setContentIntent(open)
            .build()
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE else 0
        ServiceCompat.startForeground(this, NOTIFICATION_ID, notification, type)

        (application as IxmerixApp).container.orderAlerts.start()
        return START_STICKY
    }

    companion object {
        private const val CHANNEL_ID = "order_alert_service"
        private const val NOTIFICATION_ID = 4101

        fun start(context: Context) {
            val app = context.applicationContext
            ContextCompat.startForegroundService(app, Intent(app, OrderAlertService::class.java))
        }
    }
}
