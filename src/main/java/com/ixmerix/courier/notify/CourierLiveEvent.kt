/*
 * Carries a live event's name and its order, both optional.
 */
package com.ixmerix.courier.notify

import com.ixmerix.courier.data.remote.dto.OrderDto

data class CourierLiveEvent(
    val event: String? = null,
    val order: OrderDto? = null,
)
