/*
 * Request body for suggesting a restaurant by name and address, with optional contact phone and
 * notes.
 */
package com.ixmerix.courier.data.remote.dto

import com.google.gson.annotations.SerializedName

data class RestaurantSuggestRequest(
    @SerializedName("restaurant_name") val restaurantName: String,
    val address: String,
    @SerializedName("contact_phone") val contactPhone: String? = null,
    val notes: String? = null
)
