/*
 * Immutable home screen state: courier profile, home summary, active orders, heatmap coordinate
 * pairs and an optional error text.
 */
package com.ixmerix.courier.ui.screens.home

import com.ixmerix.courier.data.remote.dto.CourierHomeDto
import com.ixmerix.courier.data.remote.dto.CourierMeDto
import com.ixmerix.courier.data.remote.dto.OrderDto

/**
 * Defaults model the first load: loading is true and nothing has been fetched yet.
 */
data class HomeState(
    val loading: Boolean = true,
    val me: CourierMeDto? = null,
    val home: CourierHomeDto? = null,
    val activeOrders: List<OrderDto> = emptyList(),
    /** Coords for heatmap */
    val heatmapPoints: List<Pair<Double, Double>> = emptyList(),
    val error: String? = null,
)
