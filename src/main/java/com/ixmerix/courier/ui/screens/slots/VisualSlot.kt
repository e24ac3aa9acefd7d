package com.ixmerix.courier.ui.screens.slots

/**
 * This is private to this file. Times and fees are plain display strings, not numbers.
 */
private data class VisualSlot(
    val start: String,
    val end: String,
    val openFee: String,
    val multiFee: String,
    val hot: Boolean,
)
