/*
 * Declares order endpoints as Retrofit suspend calls: the open pool, the courier's own orders, a
 * single order, and actions that move an order along. Every call that targets one order answers
 * with the updated OrderDto.
 */
package com.ixmerix.courier.data.remote.api

import com.ixmerix.courier.data.remote.dto.OrderDto
import com.ixmerix.courier.data.remote.dto.OrderStatusUpdateRequest
import com.ixmerix.courier.data.remote.dto.RouteLockRequest
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface OrderApi {
    @GET("api/v1/orders/pool")
    suspend fun pool(): List<OrderDto>

    @GET("api/v1/orders/mine")
    suspend fun mine(): List<OrderDto>

    /**
     * orderId fills the {orderId} path segment, and Retrofit URL-encodes it by default.
     */
    @GET("api/v1/orders/{orderId}")
    suspend fun get(@Path("orderId") orderId: String): OrderDto

    @POST("api/v1/orders/{orderId}/claim")
    suspend fun claim(@Path("orderId") orderId: String): OrderDto

    @POST("api/v1/orders/{orderId}/accept")
    suspend fun accept(@Path("orderId") orderId: String): OrderDto

    /**
     * Route locking is the only per-order action that sends a body besides the path id.
     */
    @POST("api/v1/orders/{orderId}/route-lock")
    suspend fun lockRoute(@Path("orderId") orderId: String, @Body body: RouteLockRequest): OrderDto

    @POST("api/v1/orders/{orderId}/status")
    suspend fun updateStatus(
        @Path("orderId") orderId: String,
        @Body body: OrderStatusUpdateRequest,
    ): OrderDto
}
