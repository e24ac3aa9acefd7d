/*
 * Keeps the login tokens, role, tenant id and a must-change-password flag in the private
 * "ixmerix_session" preferences file, and mirrors whether a usable access token exists in a
 * StateFlow that observers collect. save() stores a full token response, updateAccess() replaces
 * only the access token, and clear() removes these five keys. The getters read preferences on
 * every call, so they see values written by apply() at once.
 */
package com.ixmerix.courier.data.local

import android.content.Context
import com.ixmerix.courier.data.remote.dto.TokenResponse
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class SessionStore(context: Context) {
    private val prefs = context.getSharedPreferences("ixmerix_session", Context.MODE_PRIVATE)

    // Reactive login state, true while a non-blank access token is stored.
    private val _loggedIn = MutableStateFlow(!prefs.getString("access", null).isNullOrBlank())
    val loggedInFlow: StateFlow<Boolean> = _loggedIn.asStateFlow()

    val accessToken: String? get() = prefs.getString(K_ACCESS, null)
    val refreshToken: String? get() = prefs.getString(K_REFRESH, null)
    val role: String? get() = prefs.getString(K_ROLE, null)
    val tenantId: String? get() = prefs.getString(K_TENANT, null)
    val mustChangePassword: Boolean get() = prefs.getBoolean(K_MUST, false)
    /**
     * Reads preferences directly rather than the flow, so it reflects the token currently stored.
     */
    fun isLoggedIn(): Boolean = !accessToken.isNullOrBlank()

    fun save(tokens: TokenResponse) {
        prefs.edit()
            .putString(K_ACCESS, tokens.accessToken)
            .putString(K_REFRESH, tokens.refreshToken)
            .putString(K_ROLE, tokens.role)
            .putString(K_TENANT, tokens.tenantId)
            .putBoolean(K_MUST, tokens.mustChangePassword)
            .apply()
        _loggedIn.value = true
    }

    fun updateAccess(token: String) {
        prefs.edit().putString(K_ACCESS, token).apply()
        // A blank token flips the flow to false even though the key remains stored.
        _loggedIn.value = token.isNotBlank()
    }

    fun clearMustChangePassword() = prefs.edit().putBoolean(K_MUST, false).apply()

    /**
     * Only this store's keys are removed, so the "courier_me_cache" entry in the same file
     * survives.
     */
    fun clear() {
        prefs.edit()
            .remove(K_ACCESS).remove(K_REFRESH).remove(K_ROLE).remove(K_TENANT).remove(K_MUST)
            .apply()
        _loggedIn.value = false
    }

    private companion object {
        const val K_ACCESS = "access"
        const val K_REFRESH = "refresh"
        const val K_ROLE = "role"
        const val K_TENANT = "tenant"
        const val K_MUST = "must_change_password"
    }
}
