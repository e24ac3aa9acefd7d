package com.ixmerix.courier.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * FCM token (ya da Web Push abonelik nesnesi) kaydetmek icin.
 */
data class PushSubscribeRequest(
    val platform: String,
    val endpoint: String,           // FCM token VEYA abonelik endpoint URL'i
    val p256dh: String? = null,     // webpush icin
    val auth: String? = null,       // webpush icin
    @SerializedName("device_id") val deviceId: String? = null
)
