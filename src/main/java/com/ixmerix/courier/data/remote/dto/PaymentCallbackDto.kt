/*
 * Payment callback response where every field is nullable, and splitCompleted defaults to false
 * when omitted at construction.
 */
package com.ixmerix.courier.data.remote.dto

import com.google.gson.annotations.SerializedName

data class PaymentCallbackDto(
    val status: String? = null,
    @SerializedName("split_completed") val splitCompleted: Boolean? = false,
    @SerializedName("order_id") val orderId: String? = null
)
