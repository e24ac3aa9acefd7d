/*
 * Immutable state pairing an order with its SoftPos session and status flags.
 */
package com.ixmerix.courier.ui.screens.softpos

import com.ixmerix.courier.data.remote.dto.OrderDto
import com.ixmerix.courier.data.remote.dto.SoftPosInitiateDto

/**
 * Defaults start loading, with order, session and error null and both flags false.
 */
data class SoftPosState(
    val loading: Boolean = true,
    val order: OrderDto? = null,
    val session: SoftPosInitiateDto? = null,
    val error: String? = null,
    val succeeded: Boolean = false,
    val waitingNfc: Boolean = false,
)
