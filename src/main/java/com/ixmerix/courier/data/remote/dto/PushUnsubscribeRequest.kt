package com.ixmerix.courier.data.remote.dto

/** Token/abonelik iptali. */
data class PushUnsubscribeRequest(
    val platform: String,
    val endpoint: String
)
