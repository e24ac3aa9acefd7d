package com.ixmerix.courier.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Because message has no default, Gson needs no other constructor argument to fill it. emailMasked
 * may be absent.
 */
data class ForgotPasswordResponse(
    val ok: Boolean = true,
    val message: String,
    @SerializedName("email_masked") val emailMasked: String? = null,
)
