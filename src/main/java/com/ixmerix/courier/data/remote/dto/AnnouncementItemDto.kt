/*
 * Holds one announcement read from JSON, with every field nullable and defaulting to null; the
 * created_at key maps to createdAt.
 */
package com.ixmerix.courier.data.remote.dto

import com.google.gson.annotations.SerializedName

data class AnnouncementItemDto(
    val id: String? = null,
    val title: String? = null,
    val body: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
)
