/*
 * Describes one order line; Gson maps the JSON unit_price key to unitPrice.
 */
package com.ixmerix.courier.data.remote.dto

import com.google.gson.annotations.SerializedName

data class OrderItemDto(
    val name: String? = null,
    val qty: Int? = 1,
    @SerializedName("unit_price") val unitPrice: Double? = 0.0
)
