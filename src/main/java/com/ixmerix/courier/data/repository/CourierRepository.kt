/*
 * Wraps each CourierApi call in ApiErrorParser.wrapSuspend so every method returns an AppResult.
 * The courier profile is the only data kept locally. me and updateProfile write successful
 * responses to CourierProfileStore, cachedMe reads that copy back, and me can answer from it when
 * the network call fails. syncShift reuses home and writes its active order count into
 * ActiveDutyStore. The other methods pass server responses through unchanged.
 */
package com.ixmerix.courier.data.repository

import android.content.Context
import com.ixmerix.courier.core.AppResult
import com.ixmerix.courier.data.local.CourierProfileStore
import com.ixmerix.courier.data.remote.ApiErrorParser
import com.ixmerix.courier.data.remote.api.CourierApi
import com.ixmerix.courier.data.remote.dto.AnnouncementsResponseDto
import com.ixmerix.courier.data.remote.dto.AssistantAskRequest
import com.ixmerix.courier.data.remote.dto.AssistantAskResponseDto
import com.ixmerix.courier.data.remote.dto.CourierHomeDto
import com.ixmerix.courier.data.remote.dto.CourierMeDto
import com.ixmerix.courier.data.remote.dto.CourierProfileUpdateRequest
import com.ixmerix.courier.data.remote.dto.EarningsDto
import com.ixmerix.courier.data.remote.dto.HeatmapDto
import com.ixmerix.courier.data.remote.dto.LocationUpdateRequest
import com.ixmerix.courier.data.remote.dto.RestaurantSuggestRequest
import com.ixmerix.courier.data.remote.dto.RestaurantSuggestResponseDto
import com.ixmerix.courier.location.ActiveDutyStore

class CourierRepository(
    private val api: CourierApi,
    private val profileStore: CourierProfileStore,
) {
    /**
     * Reads only the local store and makes no network call.
     */
    fun cachedMe(): CourierMeDto? = profileStore.read()

    suspend fun me(preferCacheOnError: Boolean = true): AppResult<CourierMeDto> {
        val result = ApiErrorParser.wrapSuspend { api.me() }
        return when (result) {
            is AppResult.Ok -> {
                // Saving here keeps cachedMe and the error fallback below in step with the latest
                // server profile.
                profileStore.save(result.value)
                result
            }
            is AppResult.Err -> {
                // On failure, fall back to the stored profile if it has an id.
                if (preferCacheOnError) {
                    val cached = profileStore.read()
                    // A stored profile with a blank id counts as absent, so the original Err is
                    // returned instead.
                    if (cached != null && cached.id.isNotBlank()) {
                        AppResult.Ok(cached)
                    } else {
                        result
                    }
                } else {
                    // With preferCacheOnError false, the server error reaches the caller even when
                    // a profile is stored.
                    result
                }
            }
        }
    }

    suspend fun updateProfile(body: CourierProfileUpdateRequest): AppResult<CourierMeDto> {
        val result = ApiErrorParser.wrapSuspend { api.updateMe(body) }
        // Only a successful update replaces the stored profile. On Err the previous copy stays.
        if (result is AppResult.Ok) {
            profileStore.save(result.value)
        }
        return result
    }

    suspend fun home(): AppResult<CourierHomeDto> =
        ApiErrorParser.wrapSuspend { api.home() }

    /**
     * Vardiya/görev durumunu sunucudan (home'un active_orders sayısı) ActiveDutyStore'a yazar;
     * konum takibi bunu okur. Hata olursa kayıt olduğu gibi kalır.
     */
    suspend fun syncShift(context: Context) {
        // Any Err from home ends the sync without touching ActiveDutyStore.
        val res = home() as? AppResult.Ok<CourierHomeDto> ?: return
        // A null activeOrders counts as 0. The current active order id is read from the store and
        // passed back in unchanged.
        ActiveDutyStore.setHasActiveOrders(context, res.value.activeOrders ?: 0, ActiveDutyStore.activeOrderId(context))
    }

    suspend fun earnings(): AppResult<EarningsDto> =
        ApiErrorParser.wrapSuspend { api.earnings() }

    suspend fun updateLocation(lat: Double, lng: Double): AppResult<Unit> =
        ApiErrorParser.wrapSuspend {
            // The response body is discarded. Unit makes the result carry only success or failure.
            api.updateLocation(LocationUpdateRequest(lat, lng))
            Unit
        }

    suspend fun heatmap(): AppResult<HeatmapDto> =
        ApiErrorParser.wrapSuspend { api.heatmap() }

    suspend fun announcements(): AppResult<AnnouncementsResponseDto> =
        ApiErrorParser.wrapSuspend { api.announcements() }

    suspend fun assistantAsk(question: String): AppResult<AssistantAskResponseDto> =
        ApiErrorParser.wrapSuspend { api.assistantAsk(AssistantAskRequest(question)) }

    suspend fun submitRestaurantSuggestion(
        name: String,
        address: String,
        phone: String?,
        notes: String?,
    ): AppResult<RestaurantSuggestResponseDto> =
        ApiErrorParser.wrapSuspend {
            // phone and notes may be null and are passed by position, so the argument order must
            // match RestaurantSuggestRequest's constructor.
            api.restaurantSuggest(
                RestaurantSuggestRequest(
                    name,
                    address,
                    phone,
                    notes,
                ),
            )
        }
}
