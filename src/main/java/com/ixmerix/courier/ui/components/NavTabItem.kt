package com.ixmerix.courier.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Bir alt navigation sekmesinin tanımı.
 */
data class NavTabItem(
    val route: String,
    val label: String,
    val outlined: ImageVector,
    val filled: ImageVector
)
