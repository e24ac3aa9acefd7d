package com.ixmerix.courier.data.remote

import com.ixmerix.courier.data.local.SessionStore
import com.ixmerix.courier.data.remote.api.AuthApi
import com.ixmerix.courier.data.remote.dto.RefreshRequest
import com.ixmerix.courier.data.remote.dto.TokenResponse
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.runBlocking
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * Bir istek 401 döndürdüğünde refresh token ile yeni access token alıp isteği tekrarlar.
 * Bir refresh sürerken gelen diğer istekler için bir AtomicBoolean ile null döndürülür.
 */
class TokenAuthenticator(
    private val session: SessionStore,
    private val refreshApi: AuthApi,
) : Authenticator {

    /**
     * Only one refresh may run at a time. Other 401s that arrive during it get null and fail
     * instead of waiting.
     */
    private val refreshing = AtomicBoolean(false)

    /**
     * Returns the original request with a new Bearer header, or null to give up on the 401.
     */
    override fun authenticate(route: Route?, response: Response): Request? {
        // Sonsuz döngüyü önlemek için: aynı istek en fazla bir kez yeniden denenir.
        if (response.responseCount() >= 2) return null

        // With no stored refresh token the 401 is passed through unchanged.
        val refreshToken = session.refreshToken ?: return null

        if (!refreshing.compareAndSet(false, true)) return null
        return try {
            val refreshed = runCatching {
                // runBlocking holds the OkHttp thread until the refresh ends. runCatching turns
                // any thrown error into null.
                runBlocking { refreshApi.refresh(RefreshRequest(refreshToken)) }
            }
            val newTokens = refreshed.getOrNull() ?: run {
                // A refused refresh wipes the whole session; a network failure keeps it for the
                // next try. The return still runs finally, so the flag is reset.
                if (refreshed.exceptionOrNull() !is IOException) session.clear()
                return null
            }
            // The tokens are saved before the retry is built, so later requests also carry the new
            // token.
            session.save(newTokens)
            response.request.newBuilder()
                .header("Authorization", "Bearer ${newTokens.accessToken}")
                .build()
        } finally {
            refreshing.set(false)
        }
    }

    /**
     * Counts this response and its prior ones. The first 401 gives 1, and a 401 on the retry gives
     * 2.
     */
    private fun Response.responseCount(): Int {
        var result = 1
        var prior = priorResponse
        while (prior != null) {
            result++
            prior = prior.priorResponse
        }
        return result
    }
}
