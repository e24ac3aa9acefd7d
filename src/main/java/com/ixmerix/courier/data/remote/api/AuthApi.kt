/*
 * Declares the authentication endpoints as Retrofit suspend calls; login, refresh and
 * change-password each answer with a TokenResponse, while forgot-password has its own response
 * type.
 */
package com.ixmerix.courier.data.remote.api

import com.ixmerix.courier.data.remote.dto.ChangePasswordRequest
import com.ixmerix.courier.data.remote.dto.ForgotPasswordRequest
import com.ixmerix.courier.data.remote.dto.ForgotPasswordResponse
import com.ixmerix.courier.data.remote.dto.LoginRequest
import com.ixmerix.courier.data.remote.dto.RefreshRequest
import com.ixmerix.courier.data.remote.dto.TokenResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface AuthApi {
    @POST("api/v1/auth/login")
    suspend fun login(@Body body: LoginRequest): TokenResponse

    /**
     * TokenAuthenticator calls this through runBlocking after a 401 and saves the result; an
     * IOException keeps the session for a later try, while any other failure clears it.
     */
    @POST("api/v1/auth/refresh")
    suspend fun refresh(@Body body: RefreshRequest): TokenResponse

    @POST("api/v1/auth/change-password")
    suspend fun changePassword(@Body body: ChangePasswordRequest): TokenResponse

    @POST("api/v1/auth/forgot-password")
    suspend fun forgotPassword(@Body body: ForgotPasswordRequest): ForgotPasswordResponse
}
