/*
 * Holds the login or refresh result: the token pair plus role, tenant, device-approval state and
 * whether the password must change.
 */
package com.ixmerix.courier.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Only accessToken and refreshToken lack defaults, so this class gets no no-arg constructor.
 */
data class TokenResponse(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("refresh_token") val refreshToken: String,
    @SerializedName("token_type") val tokenType: String? = "bearer",
    val role: String? = null,
    @SerializedName("tenant_id") val tenantId: String? = null,
    @SerializedName("device_status") val deviceStatus: String? = null,
    @SerializedName("requires_device_approval") val requiresDeviceApproval: Boolean = false,
    @SerializedName("must_change_password") val mustChangePassword: Boolean = false
)
