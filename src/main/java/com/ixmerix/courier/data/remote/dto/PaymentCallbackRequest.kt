/*
 * Request body reporting a payment outcome for a provider transaction id; success defaults to true
 * and mockSignature to null.
 */
package com.ixmerix.courier.data.remote.dto

import com.google.gson.annotations.SerializedName

data class PaymentCallbackRequest(
    @SerializedName("provider_txn_id") val providerTxnId: String,
    val success: Boolean = true,
    @SerializedName("mock_signature") val mockSignature: String? = null
)
