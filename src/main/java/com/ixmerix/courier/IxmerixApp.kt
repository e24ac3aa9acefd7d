package com.ixmerix.courier

import android.app.Application
import com.ixmerix.courier.data.remote.ConnectionProbe
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.maplibre.android.MapLibre

class IxmerixApp : Application() {

    /**
     * Assigned only in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var container: AppContainer
        private set

    /**
     * SupervisorJob keeps one failed launch from cancelling the rest of this scope.
     */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    override fun onCreate() {
        super.onCreate()
        // MapLibre motorunu başlat.
        runCatching { MapLibre.getInstance(this) }
        container = AppContainer(this)

        // Host ayarlarını yalıtılmış olarak hazırla: hata açılışı bozmasın.
        runCatching {
            // If this call throws, runCatching also skips the purge below.
            container.settingsStore.ensureActiveDefaults()    // önce varsayılan host — asla boş kalma
            container.settingsStore.purgeStaleHosts()         // eski host'ları temizle
        }
        // Önce en iyi host'u bul, EndpointSync'i yalnız ondan sonra başlat.
        appScope.launch {
            // If the probe throws, EndpointSync is not started for this process.
            runCatching { ConnectionProbe.syncBestHost(this@IxmerixApp, container.settingsStore) }
                .onSuccess { runCatching { container.endpointSync.start() } }
        }

        // Sipariş bildirim kanalını baştan kur.
        runCatching { container.orderAlerts.notifier.ensureChannel() }
    }
}
