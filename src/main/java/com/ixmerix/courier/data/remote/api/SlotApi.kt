/*
 * Declares slot calls: GET on slots/mine lists the courier's slots, and POST to the same path
 * creates one and returns it.
 */
package com.ixmerix.courier.data.remote.api

import com.ixmerix.courier.data.remote.dto.SlotCreateRequest
import com.ixmerix.courier.data.remote.dto.SlotDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface SlotApi {
    @GET("api/v1/slots/mine")
    suspend fun mine(): List<SlotDto>

    @POST("api/v1/slots/mine")
    suspend fun create(@Body body: SlotCreateRequest): SlotDto
}
