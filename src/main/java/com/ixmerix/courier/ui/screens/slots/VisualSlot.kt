package com.ixmerix.courier.ui.screens.slots

/**
 * Times and fees are plain display strings, not numbers.
 */
internal data class VisualSlot(
    val start: String,
    val end: String,
    val openFee: String,
    val multiFee: String,
    val hot: Boolean,
)
