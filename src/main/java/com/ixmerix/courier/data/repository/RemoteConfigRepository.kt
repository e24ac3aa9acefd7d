package com.ixmerix.courier.data.repository

import com.ixmerix.courier.core.AppResult
import com.ixmerix.courier.data.local.SettingsStore
import com.ixmerix.courier.data.remote.ApiErrorParser
import com.ixmerix.courier.data.remote.api.OtaApi
import com.ixmerix.courier.data.remote.dto.CheckUpdateDto

/** OTA tabanlı uzak konfig — baseUrl + servis yolları SettingsStore'a yazılır. */
class RemoteConfigRepository(
    private val api: OtaApi,
    private val settings: SettingsStore,
) {
    /** Uzak konfigi çeker ve ayarlara uygular; hata AppResult olarak döner. */
    suspend fun sync(): AppResult<Unit> = ApiErrorParser.wrapSuspend {
        // If fetching fails, nothing is written. The base URL goes in before endpoints, so a
        // failure between them leaves the two mismatched.
        val cfg = api.getConfig()
        settings.applyRemoteConfig(cfg.publicBaseUrl)
        settings.applyEndpoints(cfg.endpoints)
    }

    /** check-update cevabındaki taşıyıcı alanları kullan. */
    fun applyFromUpdate(dto: CheckUpdateDto?) {
        // A null dto or null field keeps the current setting; each field applies on its own.
        dto?.publicBaseUrl?.let { settings.applyRemoteConfig(it) }
        dto?.endpoints?.let { settings.applyEndpoints(it) }
    }
}
