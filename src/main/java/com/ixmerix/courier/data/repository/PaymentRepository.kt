/*
 * Wraps payment API calls for the courier app, each inside ApiErrorParser.wrapSuspend so the
 * caller gets an AppResult: one starts a SoftPos payment for an order, the other posts a payment
 * callback.
 */
package com.ixmerix.courier.data.repository

import com.ixmerix.courier.core.AppResult
import com.ixmerix.courier.data.remote.ApiErrorParser
import com.ixmerix.courier.data.remote.api.PaymentApi
import com.ixmerix.courier.data.remote.dto.PaymentCallbackDto
import com.ixmerix.courier.data.remote.dto.PaymentCallbackRequest
import com.ixmerix.courier.data.remote.dto.SoftPosInitiateDto

class PaymentRepository(private val api: PaymentApi) {

    /**
     * Passes the order id unchanged to the API.
     */
    suspend fun initiateSoftPos(orderId: String): AppResult<SoftPosInitiateDto> =
        ApiErrorParser.wrapSuspend { api.initiateSoftPos(orderId) }

    /** Dev/mock ödeme onayı */
    suspend fun confirmMock(txnId: String): AppResult<PaymentCallbackDto> =
        ApiErrorParser.wrapSuspend {
            // Success is hard-coded to true, so this path can only confirm the transaction named
            // by txnId, never report it as failed.
            api.callback(PaymentCallbackRequest(providerTxnId = txnId, success = true))
        }
}
