/*
 * Wraps the authentication API calls and turns each one into an AppResult through ApiErrorParser.
 * On success, it updates local storage. Successful login and password-change responses are saved
 * to SessionStore. Logout clears the session and the courier profile locally, with no network
 * call. Forgot-password only sends the trimmed phone number and changes no local state.
 */
package com.ixmerix.courier.data.repository

import com.ixmerix.courier.core.AppResult
import com.ixmerix.courier.core.DeviceIdProvider
import com.ixmerix.courier.data.local.CourierProfileStore
import com.ixmerix.courier.data.local.SessionStore
import com.ixmerix.courier.data.remote.ApiErrorParser
import com.ixmerix.courier.data.remote.api.AuthApi
import com.ixmerix.courier.data.remote.dto.ChangePasswordRequest
import com.ixmerix.courier.data.remote.dto.ForgotPasswordRequest
import com.ixmerix.courier.data.remote.dto.ForgotPasswordResponse
import com.ixmerix.courier.data.remote.dto.LoginRequest
import com.ixmerix.courier.data.remote.dto.TokenResponse

class AuthRepository(
    private val api: AuthApi,
    private val session: SessionStore,
    private val deviceIdProvider: DeviceIdProvider,
    private val profileStore: CourierProfileStore,
) {
    suspend fun login(phone: String, password: String): AppResult<TokenResponse> {
        val result = ApiErrorParser.wrapSuspend {
            api.login(
                LoginRequest(
                    phone = phone.trim(),
                    password = password,
                    deviceId = deviceIdProvider.get(),
                    login = phone.trim(),
                ),
            )
        }
        if (result is AppResult.Ok) {
            // A successful response that still needs device approval becomes an Err with code
            // device_not_bound, and no session is saved.
            if (result.value.requiresDeviceApproval) {
                return AppResult.Err("Cihaz onay bekliyor. Şirket yöneticisine başvurun.", "device_not_bound")
            }
            session.save(result.value)
        }
        return result
    }

    suspend fun changePassword(current: String, newPassword: String): AppResult<TokenResponse> {
        val result = ApiErrorParser.wrapSuspend {
            api.changePassword(ChangePasswordRequest(current_password = current, new_password = newPassword))
        }
        // On any error, the stored session and the must-change-password flag stay as they were.
        if (result is AppResult.Ok) {
            session.save(result.value)
            session.clearMustChangePassword()
        }
        return result
    }

    suspend fun forgotPassword(phone: String): AppResult<ForgotPasswordResponse> =
        ApiErrorParser.wrapSuspend {
            api.forgotPassword(ForgotPasswordRequest(phone = phone.trim()))
        }

    fun logout() {
        session.clear()
        profileStore.clear()
    }
}
