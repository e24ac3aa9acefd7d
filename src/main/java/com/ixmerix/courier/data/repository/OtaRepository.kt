/*
 * Asks the update server whether a newer build exists, sending this build's version code, name and
 * device id. It applies the returned base URL and endpoints to SettingsStore, then rewrites or
 * clears the update offer, all inside wrapSuspend.
 */
package com.ixmerix.courier.data.repository

import com.ixmerix.courier.BuildConfig
import com.ixmerix.courier.core.AppResult
import com.ixmerix.courier.core.DeviceIdProvider
import com.ixmerix.courier.data.local.SettingsStore
import com.ixmerix.courier.data.remote.ApiErrorParser
import com.ixmerix.courier.data.remote.api.OtaApi
import com.ixmerix.courier.data.remote.dto.CheckUpdateDto
import com.ixmerix.courier.data.remote.dto.CheckUpdateRequest

class OtaRepository(
    private val api: OtaApi,
    private val deviceIdProvider: DeviceIdProvider,
    private val settings: SettingsStore
) {
    suspend fun check(): AppResult<CheckUpdateDto> = ApiErrorParser.wrapSuspend {
        val dto = api.checkUpdate(
            CheckUpdateRequest(
                currentVersionCode = BuildConfig.VERSION_CODE,
                currentVersionName = BuildConfig.VERSION_NAME,
                deviceId = deviceIdProvider.get()
            )
        )
        // Settings change even when no update is offered; endpoints are applied only when present.
        settings.applyRemoteConfig(dto.publicBaseUrl)
        dto.endpoints?.let { settings.applyEndpoints(it) }
        val current = BuildConfig.VERSION_CODE
        // A missing latestVersionCode counts as 0, so it never passes the check. Example: current
        // 12 and latest 13 with updateAvailable take the first branch.
        val latest = dto.latestVersionCode ?: 0
        if (dto.updateAvailable && latest > current) {
            // Prefer downloading the APK through the currently resolved server
            val primary = settings.resolvedPreferredUrl().trimEnd('/')
            // The URL is read after applyRemoteConfig, so it may be the one just applied. A blank
            // URL falls back to the server's apkUrl.
            val apk = when {
                primary.isNotBlank() -> "$primary/api/v1/app/releases/$latest/download"
                else -> dto.apkUrl
            }
            dto.copy(apkUrl = apk)
        } else {
            // Positional copy: this sets CheckUpdateDto's first two constructor parameters to
            // false.
            dto.copy(false, false)
        }
    }
}
