/*
 * Declares the payment calls: starting a SoftPos payment for an order and posting a payment
 * callback.
 */
package com.ixmerix.courier.data.remote.api

import com.ixmerix.courier.data.remote.dto.PaymentCallbackDto
import com.ixmerix.courier.data.remote.dto.PaymentCallbackRequest
import com.ixmerix.courier.data.remote.dto.SoftPosInitiateDto
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface PaymentApi {
    /**
     * Sends no body; the order is identified only by the path segment.
     */
    @POST("api/v1/payments/orders/{orderId}/softpos/initiate")
    suspend fun initiateSoftPos(@Path("orderId") orderId: String): SoftPosInitiateDto

    @POST("api/v1/payments/callback")
    suspend fun callback(@Body body: PaymentCallbackRequest): PaymentCallbackDto
}
