/*
 * Request body sending the current stage and a polyline as nested lists of doubles; route_locked
 * is true unless set otherwise.
 */
package com.ixmerix.courier.data.remote.dto

import com.google.gson.annotations.SerializedName

data class RouteLockRequest(
    @SerializedName("current_stage") val currentStage: Int,
    @SerializedName("locked_polyline") val lockedPolyline: List<List<Double>>,
    @SerializedName("route_locked") val routeLocked: Boolean = true
)
