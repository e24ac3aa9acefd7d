/*
 * Carries app configuration from snake_case JSON keys: a required public base URL, plus an
 * optional endpoint list and tunnel mode that default to null.
 */
package com.ixmerix.courier.data.remote.dto

import com.google.gson.annotations.SerializedName

data class AppConfigDto(
    @SerializedName("public_base_url") val publicBaseUrl: String,
    @SerializedName("endpoints") val endpoints: List<String>? = null,
    @SerializedName("tunnel_mode") val tunnelMode: String? = null,
)
