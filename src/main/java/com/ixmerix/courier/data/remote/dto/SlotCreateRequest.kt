/*
 * Request body for a new slot, with start and end times as strings and optional notes.
 */
package com.ixmerix.courier.data.remote.dto

import com.google.gson.annotations.SerializedName

data class SlotCreateRequest(
    @SerializedName("starts_at") val startsAt: String,
    @SerializedName("ends_at") val endsAt: String,
    val notes: String? = null
)
