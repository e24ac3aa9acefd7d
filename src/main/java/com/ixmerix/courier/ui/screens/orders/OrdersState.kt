/*
 * Immutable orders screen state: pool and main order lists, selected tab, pool and claim flags,
 * error text and claim order IDs.
 */
package com.ixmerix.courier.ui.screens.orders

import com.ixmerix.courier.data.remote.dto.OrderDto

/**
 * Starts loading on the pool tab, with empty lists and no claim IDs set.
 */
data class OrdersState(
    val loading: Boolean = true,
    val poolMode: Boolean = false,
    val courierClaim: Boolean = false,
    /** Seçili sekme, varsayılan `pool` */
    val tab: String = "pool",
    val poolItems: List<OrderDto> = emptyList(),
    val items: List<OrderDto> = emptyList(),
    val error: String? = null,
    val claimingId: String? = null,
    val claimedOrderId: String? = null,
)
