package com.ixmerix.courier.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Ixmerix ana ekran yanıtı.
 * @SerializedName ile JSON anahtarları explicit map edilir.
 */
data class CourierHomeDto(
    @SerializedName("full_name") val fullName: String? = null,
    val status: String? = null,
    @SerializedName("active_orders") val activeOrders: Int? = 0,
    @SerializedName("today_earnings") val todayEarnings: Double? = 0.0,
    @SerializedName("active_slot") val activeSlot: SlotDto? = null,
    @SerializedName("app_policy") val appPolicy: AppPolicyDto? = null,
)
