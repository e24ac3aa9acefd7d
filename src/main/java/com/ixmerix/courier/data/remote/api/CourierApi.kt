/*
 * Declares the courier's own endpoints as Retrofit suspend calls, covering profile, location,
 * dashboard data, suggestions and assistant questions. Paths have no leading slash, so Retrofit
 * resolves them under the base URL's path. A non-2xx reply is thrown as an exception instead of
 * being returned as a null body.
 */
package com.ixmerix.courier.data.remote.api

import com.ixmerix.courier.data.remote.dto.AnnouncementsResponseDto
import com.ixmerix.courier.data.remote.dto.AssistantAskRequest
import com.ixmerix.courier.data.remote.dto.AssistantAskResponseDto
import com.ixmerix.courier.data.remote.dto.CourierHomeDto
import com.ixmerix.courier.data.remote.dto.CourierMeDto
import com.ixmerix.courier.data.remote.dto.CourierProfileUpdateRequest
import com.ixmerix.courier.data.remote.dto.EarningsDto
import com.ixmerix.courier.data.remote.dto.HeatmapDto
import com.ixmerix.courier.data.remote.dto.LocationUpdateRequest
import com.ixmerix.courier.data.remote.dto.OkResponse
import com.ixmerix.courier.data.remote.dto.RestaurantSuggestRequest
import com.ixmerix.courier.data.remote.dto.RestaurantSuggestResponseDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST

interface CourierApi {
    @GET("api/v1/courier/me")
    suspend fun me(): CourierMeDto

    /**
     * Uses the same path as me() but with PATCH, and the reply is a whole CourierMeDto rather than
     * an acknowledgement, so the updated profile comes back in the same call.
     */
    @PATCH("api/v1/courier/me")
    suspend fun updateMe(@Body body: CourierProfileUpdateRequest): CourierMeDto

    /**
     * Answers only with an OkResponse, so no courier data comes back from a location report.
     */
    @POST("api/v1/courier/location")
    suspend fun updateLocation(@Body body: LocationUpdateRequest): OkResponse

    @GET("api/v1/courier/home")
    suspend fun home(): CourierHomeDto

    @GET("api/v1/courier/earnings")
    suspend fun earnings(): EarningsDto

    @GET("api/v1/courier/announcements")
    suspend fun announcements(): AnnouncementsResponseDto

    @GET("api/v1/courier/heatmap")
    suspend fun heatmap(): HeatmapDto

    @POST("api/v1/courier/restaurant-suggestions")
    suspend fun restaurantSuggest(@Body body: RestaurantSuggestRequest): RestaurantSuggestResponseDto

    @POST("api/v1/courier/assistant/ask")
    suspend fun assistantAsk(@Body body: AssistantAskRequest): AssistantAskResponseDto
}
