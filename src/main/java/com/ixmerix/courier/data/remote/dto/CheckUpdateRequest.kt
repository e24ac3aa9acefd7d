/*
 * Maps a required current version code, plus an optional version name and device id, to snake_case
 * JSON keys.
 */
package com.ixmerix.courier.data.remote.dto

import com.google.gson.annotations.SerializedName

data class CheckUpdateRequest(
    @SerializedName("current_version_code") val currentVersionCode: Int,
    @SerializedName("current_version_name") val currentVersionName: String? = null,
    @SerializedName("device_id") val deviceId: String? = null,
)
