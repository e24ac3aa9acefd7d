/*
 * Immutable state snapshot whose defaults mean loading, with an empty slot list and no error.
 */
package com.ixmerix.courier.ui.screens.slots

import com.ixmerix.courier.data.remote.dto.SlotDto

data class SlotsState(
    val loading: Boolean = true,
    val items: List<SlotDto> = emptyList(),
    val error: String? = null,
    val creating: Boolean = false,
)
