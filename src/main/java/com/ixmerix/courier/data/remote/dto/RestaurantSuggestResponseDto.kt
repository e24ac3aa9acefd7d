/*
 * Reply to a restaurant suggestion; every field is nullable, and ok defaults to true.
 */
package com.ixmerix.courier.data.remote.dto

data class RestaurantSuggestResponseDto(
    val ok: Boolean? = true,
    val id: String? = null,
    val message: String? = null
)
