package com.ixmerix.courier.notify

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.ixmerix.courier.IxmerixApp

/**
 * Cihaz açılışında veya uygulama güncellendiğinde arka plan servisini ve sipariş uyarılarını yeniden başlatır (oturum açıksa).
 */
class OrderAlertBootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        // Any other action, or a null intent, returns without starting anything.
        when (intent?.action) {
            Intent.ACTION_BOOT_COMPLETED,
            Intent.ACTION_LOCKED_BOOT_COMPLETED,
            Intent.ACTION_MY_PACKAGE_REPLACED,
            -> Unit
            else -> return
        }
        // Nothing starts without a IxmerixApp or a logged-in session.
        val app = context.applicationContext as? IxmerixApp ?: return
        if (!app.container.sessionStore.isLoggedIn()) return
        // Each start is wrapped on its own, so one failing does not block the other or escape
        // onReceive.
        runCatching { OrderAlertService.start(context) }
        runCatching { app.container.orderAlerts.start() }
    }
}
