package com.ixmerix.courier.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so Gson builds the object through the no-argument constructor and an
 * absent ok reads true and an absent message reads "". emailMasked may be absent.
 */
data class ForgotPasswordResponse(
    val ok: Boolean = true,
    val message: String = "",
    @SerializedName("email_masked") val emailMasked: String? = null,
)
