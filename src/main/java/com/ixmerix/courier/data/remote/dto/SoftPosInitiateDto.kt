/*
 * Carries the server's reply when a SoftPOS card payment is started: payment and order ids, how
 * the net collection splits between restaurant and company, status, provider and mock NFC and 3DS
 * values.
 */
package com.ixmerix.courier.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also gives a no-arg constructor and keys missing from
 * the JSON keep the defaults shown; an explicit JSON null still yields null for the amounts.
 */
data class SoftPosInitiateDto(
    @SerializedName("payment_id") val paymentId: String? = null,
    @SerializedName("order_id") val orderId: String? = null,
    @SerializedName("net_collection") val netCollection: Double? = 0.0,
    @SerializedName("restaurant_share") val restaurantShare: Double? = 0.0,
    @SerializedName("company_share") val companyShare: Double? = 0.0,
    val status: String? = null,
    val provider: String? = null,
    val method: String? = null,
    @SerializedName("mock_nfc_ready") val mockNfcReady: Boolean = true,
    @SerializedName("mock_3ds_url") val mock3dsUrl: String? = null,
    @SerializedName("provider_txn_id") val providerTxnId: String? = null
)
