/*
 * Hosts the Compose UI and, when a session is already logged in, starts the order alerts and their
 * service shortly after launch.
 */
package com.ixmerix.courier

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.ixmerix.courier.notify.OrderAlertService

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Oturum açıksa, kısa bir gecikmeden sonra ve Activity hâlâ açıksa
        // sipariş alarmını ve servisini başlat.
        (application as? IxmerixApp)?.let { app ->
            if (app.container.sessionStore.isLoggedIn()) {
                // The block runs on the main thread 900 ms later, after setContent below has
                // already run; the login check is not repeated then.
                window.decorView.postDelayed({
                    // The screen may close within those 900 ms, so nothing starts for a finishing
                    // or destroyed activity.
                    if (!isFinishing && !isDestroyed) {
                        // Başlatma hataları uygulamayı düşürmesin.
                        runCatching { app.container.orderAlerts.start() }
                        runCatching { OrderAlertService.start(app) }
                    }
                }, 900L)
            }
        }

        setContent { IxmerixAppRoot() }
    }
}
