package com.ixmerix.courier.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Güncelleme kontrolü yanıtı. public_base_url ve endpoints alanları gelmeyebilir;
 * bu durumda null kalırlar.
 */
data class CheckUpdateDto(
    @SerializedName("update_available") val updateAvailable: Boolean = false,
    @SerializedName("force_update") val forceUpdate: Boolean = false,
    @SerializedName("latest_version_code") val latestVersionCode: Int? = null,
    @SerializedName("latest_version_name") val latestVersionName: String? = null,
    @SerializedName("apk_url") val apkUrl: String? = null,
    @SerializedName("apk_sha256") val apkSha256: String? = null,
    @SerializedName("apk_signature") val apkSignature: String? = null,
    @SerializedName("release_notes") val releaseNotes: String? = null,
    @SerializedName("min_supported_version_code") val minSupportedVersionCode: Int? = null,
    @SerializedName("public_base_url") val publicBaseUrl: String? = null,
    @SerializedName("endpoints") val endpoints: List<String>? = null,
)
