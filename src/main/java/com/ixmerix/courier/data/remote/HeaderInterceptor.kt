/*
 * Adds headers to every outgoing OkHttp request: a device ID, a fixed User-Agent, a flag asking
 * tunnel hosts to skip their browser warning page, an Accept type chosen by path, and a bearer
 * token from the session.
 */
package com.ixmerix.courier.data.remote

import com.ixmerix.courier.core.DeviceIdProvider
import com.ixmerix.courier.data.local.SessionStore
import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor(
    private val session: SessionStore,
    private val deviceIdProvider: DeviceIdProvider,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
            .header("X-Device-ID", deviceIdProvider.get())
            .header("User-Agent", "DropSync-Android/1.3.98")

        // Tünel sunucuları tarayıcı uyarı sayfası yerine doğrudan yanıt döndürsün
        val host = request.url.host.lowercase()
        // The host is lowercased first, so matching ignores case.
        if (host.contains("ngrok") || host.contains("trycloudflare") || host.contains("cfargotunnel")) {
            builder.header("Ngrok-Skip-Browser-Warning", "true")
        }

        val path = request.url.encodedPath
        // Only release download paths such as /app/releases/7/download ask for an APK; every other
        // path asks for JSON.
        if (path.contains("/app/releases/") && path.endsWith("/download")) {
            builder.header("Accept", "application/vnd.android.package-archive")
        } else {
            builder.header("Accept", "application/json")
        }

        val token = session.accessToken
        // An Authorization header already set by the caller is kept. The session token is added
        // only when it is non-blank and no such header exists.
        if (!token.isNullOrBlank() && request.header("Authorization") == null) {
            builder.header("Authorization", "Bearer $token")
        }
        return chain.proceed(builder.build())
    }
}
