/*
 * Keeps the app's API address current while it runs: every 30 seconds a pass purges stale hosts,
 * probes for the best host, syncs remote config, then checks for an app update. A successful check
 * feeds its data back into remote config and may start an update. Each pass returns the base URL
 * the app should use. start and stop share the single job field, so at most one polling loop is
 * live.
 */
package com.ixmerix.courier.data.remote

import android.content.Context
import com.ixmerix.courier.core.AppResult
import com.ixmerix.courier.data.local.SettingsStore
import com.ixmerix.courier.data.repository.OtaRepository
import com.ixmerix.courier.data.repository.RemoteConfigRepository
import com.ixmerix.courier.ota.OtaUpdateManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Uygulama açıkken tünel / URL değiştiğinde APK güncellemesini beklemeden
 * sunucudan yeni adres + bağlantı noktalarını çeker ve API zincirini günceller.
 */
class EndpointSync(
    private val appContext: Context,
    private val settings: SettingsStore,
    private val remoteConfig: RemoteConfigRepository,
    private val otaRepository: OtaRepository,
    private val otaUpdateManager: OtaUpdateManager,
    private val scope: CoroutineScope,
) {
    private var job: Job? = null

    fun start() {
        // Calling start while the loop is running does nothing, so repeated calls never stack
        // loops.
        if (job?.isActive == true) return
        job = scope.launch(Dispatchers.IO) {
            while (isActive) {
                // A failing pass is swallowed so polling continues on the next tick.
                runCatching { syncOnce() }
                delay(SYNC_INTERVAL_MS)
            }
        }
    }

    fun stop() {
        job?.cancel()
        job = null
    }

    suspend fun syncOnce(): String = withContext(Dispatchers.IO) {
        settings.purgeStaleHosts()
        ConnectionProbe.syncBestHost(appContext, settings)
        remoteConfig.sync()
        // On an error result the stored preferred URL is returned. On success the update's public
        // base URL wins, and the preferred URL is used only when that URL is null.
        when (val update = otaRepository.check()) {
            is AppResult.Err -> settings.resolvedPreferredUrl()
            is AppResult.Ok -> {
                remoteConfig.applyFromUpdate(update.value)
                if (update.value.updateAvailable) {
                    // Failures of the automatic update are contained so the URL is still returned.
                    runCatching { otaUpdateManager.autoUpdateIfNeeded(update.value, force = false, silent = false) }
                }
                update.value.publicBaseUrl ?: settings.resolvedPreferredUrl()
            }
        }
    }

    companion object {
        private const val SYNC_INTERVAL_MS = 30_000L
    }
}
