/*
 * Requests a proxy call for one order; the POST carries no body, only the order id.
 */
package com.ixmerix.courier.data.remote.api

import com.ixmerix.courier.data.remote.dto.ProxyCallDto
import retrofit2.http.POST
import retrofit2.http.Path

interface ProxyCallApi {
    @POST("api/v1/proxy-calls/orders/{orderId}")
    suspend fun issue(@Path("orderId") orderId: String): ProxyCallDto
}
