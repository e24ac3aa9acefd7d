/*
 * Slot data as read from the server; only id is non-null, and the courier, times, status and notes
 * may be null.
 */
package com.ixmerix.courier.data.remote.dto

import com.google.gson.annotations.SerializedName

data class SlotDto(
    val id: String,
    @SerializedName("courier_id") val courierId: String? = null,
    @SerializedName("starts_at") val startsAt: String? = null,
    @SerializedName("ends_at") val endsAt: String? = null,
    val status: String? = null,
    val notes: String? = null
)
