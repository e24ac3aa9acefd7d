/*
 * Describes a proxy call session: virtual number, token and expiry kept as a raw string, plus
 * flags that default to a masked customer phone and an unexposed real number.
 */
package com.ixmerix.courier.data.remote.dto

import com.google.gson.annotations.SerializedName

data class ProxyCallDto(
    val id: String? = null,
    @SerializedName("virtual_number") val virtualNumber: String? = null,
    val token: String? = null,
    @SerializedName("expires_at") val expiresAt: String? = null,
    @SerializedName("customer_phone_masked") val customerPhoneMasked: Boolean? = true,
    @SerializedName("real_number_exposed") val realNumberExposed: Boolean? = false
)
