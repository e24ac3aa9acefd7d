/*
 * Declares Web Push calls: fetching the VAPID public key, then subscribing or unsubscribing; both
 * subscription calls answer with a bare OkResponse.
 */
package com.ixmerix.courier.data.remote.api

import com.ixmerix.courier.data.remote.dto.OkResponse
import com.ixmerix.courier.data.remote.dto.PushSubscribeRequest
import com.ixmerix.courier.data.remote.dto.PushUnsubscribeRequest
import com.ixmerix.courier.data.remote.dto.VapidPublicKeyDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface PushApi {
    /**
     * Under Web Push, this key identifies the application server when a subscription is created.
     */
    @GET("api/v1/push/vapid-public-key")
    suspend fun vapidPublicKey(): VapidPublicKeyDto

    @POST("api/v1/push/subscribe")
    suspend fun subscribe(@Body body: PushSubscribeRequest): OkResponse

    @POST("api/v1/push/unsubscribe")
    suspend fun unsubscribe(@Body body: PushUnsubscribeRequest): OkResponse
}
