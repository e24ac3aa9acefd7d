/*
 * Immutable state for the tracking screen. By default it is loading, with no order, error or proxy
 * call, and actionLoading is false.
 */
package com.ixmerix.courier.ui.screens.tracking

import com.ixmerix.courier.data.remote.dto.OrderDto
import com.ixmerix.courier.data.remote.dto.ProxyCallDto

data class TrackingState(
    val loading: Boolean = true,
    val order: OrderDto? = null,
    val error: String? = null,
    val actionLoading: Boolean = false,
    val proxy: ProxyCallDto? = null,
)
