/*
 * Returns a per-install device id: the first call builds it from ANDROID_ID and caches it in the
 * session preferences, and later calls return that stored value.
 */
package com.ixmerix.courier.core

import android.content.Context
import android.provider.Settings
import java.util.UUID

class DeviceIdProvider(private val context: Context) {
    fun get(): String {
        val prefs = context.getSharedPreferences(AppConfig.PREFS, Context.MODE_PRIVATE)
        val existing = prefs.getString(KEY, null)
        if (!existing.isNullOrBlank()) return existing
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            ?: UUID.randomUUID().toString().take(12)
        val deviceId = "AND-$androidId"
        prefs.edit().putString(KEY, deviceId).apply()
        return deviceId
    }

    private companion object {
        const val KEY = "device_id"
    }
}
