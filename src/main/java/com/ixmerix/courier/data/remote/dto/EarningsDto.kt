/*
 * Holds earnings, payout and delivery counters read from JSON by Gson. @SerializedName maps the
 * snake_case keys, and campaigns is read under its own name.
 */
package com.ixmerix.courier.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so an absent key keeps its zero or empty list. A JSON null still
 * arrives as null, so readers must handle null.
 */
data class EarningsDto(
    @SerializedName("today_delivered") val todayDelivered: Int? = 0,
    @SerializedName("today_earnings") val todayEarnings: Double? = 0.0,
    @SerializedName("week_earnings") val weekEarnings: Double? = 0.0,
    @SerializedName("pending_payout") val pendingPayout: Double? = 0.0,
    @SerializedName("today_cancelled") val todayCancelled: Int? = 0,
    @SerializedName("today_returned") val todayReturned: Int? = 0,
    @SerializedName("today_packages") val todayPackages: Int? = 0,
    @SerializedName("duty_km") val dutyKm: Double? = 0.0,
    @SerializedName("active_minutes") val activeMinutes: Int? = 0,
    val campaigns: List<CampaignDto>? = emptyList(),
    @SerializedName("ongoing_deliveries") val ongoingDeliveries: Int? = 0,
    @SerializedName("successful_deliveries") val successfulDeliveries: Int? = 0,
)
