/*
 * Wraps the server's VAPID public key from JSON field public_key.
 */
package com.ixmerix.courier.data.remote.dto

import com.google.gson.annotations.SerializedName

data class VapidPublicKeyDto(
    @SerializedName("public_key") val publicKey: String? = null
)
