package com.ixmerix.courier.data.remote

import android.content.Context
import com.ixmerix.courier.data.local.SettingsStore
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Aday API adreslerini ucuz bir istekle (GET api/v1/app/config) sırayla yoklar; ilk yanıt
 * veren adresi kaydeder ve döndürür. Hiçbiri yanıt vermezse tercih edilen adres döner.
 */
object ConnectionProbe {
    private val client = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(8, TimeUnit.SECONDS)
        .build()

    suspend fun syncBestHost(@Suppress("UNUSED_PARAMETER") context: Context, settings: SettingsStore): String =
        withContext(Dispatchers.IO) {
            for (base in ApiHosts.candidates(settings)) {
                if (ApiHosts.isPrivateLan(base) && !ApiHosts.isPinnedHost(base)) continue
                val url = base.toHttpUrlOrNull()?.newBuilder()?.encodedPath("/api/v1/app/config")?.build() ?: continue
                val code = runCatching {
                    client.newCall(Request.Builder().url(url).build()).execute().use { it.code }
                }.getOrNull() ?: continue
                // Tünel-ölü kodları (522-524, 530, 1033) de 500'ün üstündedir.
                if (code < 500) {
                    settings.setApiUrl(base)
                    return@withContext base
                }
            }
            settings.resolvedPreferredUrl()
        }
}
