/*
 * Login body sending phone, password, device ID under device_id, and optional login.
 */
package com.ixmerix.courier.data.remote.dto

import com.google.gson.annotations.SerializedName

data class LoginRequest(
    val phone: String,
    val password: String,
    @SerializedName("device_id") val deviceId: String,
    val login: String? = null
)
