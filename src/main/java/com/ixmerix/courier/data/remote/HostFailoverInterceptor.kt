/*
 * Retries each request across candidate API hosts, rewriting only scheme, host and port while
 * keeping path and query. Up to three rounds walk the candidate list, which is re-read each round
 * because dead hosts are forgotten along the way. A dead-tunnel status or an IOException moves on
 * after a growing pause; any other response is returned. When every attempt fails, the last dead
 * response is returned, otherwise the last IOException is thrown.
 */
package com.ixmerix.courier.data.remote

import com.ixmerix.courier.data.local.SettingsStore
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * Aday API adreslerini sırayla dener; 530/522/523/524/1033 yanıtlarında veya
 * bağlantı hatalarında sonraki adrese geçer. Sabitlenmemiş özel LAN adresleri atlanır.
 */
internal class HostFailoverInterceptor(
    private val settings: SettingsStore,
) : Interceptor {

    /**
     * Remembers the last host saved, so setApiUrl runs only when the working host changes.
     */
    @Volatile
    private var lastOkHost: String? = null

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        var lastError: IOException? = null
        var lastDeadResponse: Response? = null

        repeat(RETRY_ROUNDS) { round ->
            val candidates = ApiHosts.candidates(settings)
            for ((index, base) in candidates.withIndex()) {
                val target = base.toHttpUrlOrNull() ?: continue
                // Private LAN addresses are tried only when pinned.
                if (ApiHosts.isPrivateLan(base) && !ApiHosts.isPinnedHost(base)) continue

                val url = original.url.newBuilder()
                    .scheme(target.scheme)
                    .host(target.host)
                    .port(target.port)
                    .build()

                val request = original.newBuilder().url(url).build()
                try {
                    val response = chain.proceed(request)
                    if (isTunnelDead(response.code)) {
                        settings.forgetHost(base)
                        // Each dead response closes the previous one, so at most one stays open
                        // for the final return.
                        lastDeadResponse?.close()
                        lastDeadResponse = response
                        // Moves on unless this is the last candidate of the last round; in that
                        // case the dead response itself is returned.
                        if (index < candidates.lastIndex || round < RETRY_ROUNDS - 1) {
                            // The pause grows by round: 350 ms in round 0, 700 ms in round 1, 1050
                            // ms in round 2.
                            Thread.sleep(RETRY_DELAY_MS * (round + 1))
                            continue
                        }
                        return response
                    }

                    // A 4xx still shows the host is reachable, so it is saved as working. A 5xx
                    // that is not in the dead list is returned without being saved.
                    if (response.isSuccessful || response.code < 500) {
                        persistWorkingHost(base, response)
                    }
                    lastDeadResponse?.close()
                    return response
                } catch (e: IOException) {
                    lastError = e
                    // Only tunnel-style hosts are forgotten on connection errors; other hosts stay
                    // as candidates.
                    if (base.contains("trycloudflare", ignoreCase = true) ||
                        base.contains("ngrok", ignoreCase = true)
                    ) {
                        settings.forgetHost(base)
                    }
                    if (index < candidates.lastIndex || round < RETRY_ROUNDS - 1) {
                        Thread.sleep(RETRY_DELAY_MS * (round + 1))
                    }
                }
            }
        }

        return lastDeadResponse ?: throw (
            lastError ?: IOException("Bağlantı kurulamadı. Uygulamayı güncelleyin veya tekrar deneyin.")
            )
    }

    private fun persistWorkingHost(base: String, response: Response) {
        val parsedWorking = base.toHttpUrlOrNull() ?: return
        val publicBase = response.header("X-Public-Base-Url")
        // A public base URL sent by the server is applied on every working response, not only when
        // the host changes.
        if (publicBase != null) {
            settings.applyRemoteConfig(publicBase)
        }
        if (parsedWorking.host != lastOkHost) {
            lastOkHost = parsedWorking.host
            settings.setApiUrl(base)
        }
    }

    private fun isTunnelDead(code: Int): Boolean = when (code) {
        // Responses with these codes mark the host as dead, so it is forgotten and the next
        // candidate is tried.
        530, 1033, 522, 523, 524 -> true
        else -> false
    }

    companion object {
        private const val RETRY_ROUNDS = 3
        private const val RETRY_DELAY_MS = 350L
    }
}
