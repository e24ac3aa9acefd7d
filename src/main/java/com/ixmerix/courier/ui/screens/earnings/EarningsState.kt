/*
 * Earnings screen state, which starts as loading with no data or error.
 */
package com.ixmerix.courier.ui.screens.earnings

import com.ixmerix.courier.data.remote.dto.EarningsDto

data class EarningsState(
    val loading: Boolean = true,
    val data: EarningsDto? = null,
    val error: String? = null
)
