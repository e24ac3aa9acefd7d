/*
 * Request body for changing an order's status: only status is required, while current stage, route
 * lock flag and locked_polyline (an array of numeric arrays) default to null.
 */
package com.ixmerix.courier.data.remote.dto

import com.google.gson.annotations.SerializedName

data class OrderStatusUpdateRequest(
    val status: String,
    @SerializedName("current_stage") val currentStage: Int? = null,
    @SerializedName("locked_polyline") val lockedPolyline: List<List<Double>>? = null,
    @SerializedName("route_locked") val routeLocked: Boolean? = null
)
