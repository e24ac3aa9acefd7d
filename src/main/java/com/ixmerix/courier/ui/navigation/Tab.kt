/*
 * Holds one navigation tab's route, label, and outlined and filled icon pair.
 */
package com.ixmerix.courier.ui.navigation

import androidx.compose.ui.graphics.vector.ImageVector

data class Tab(
    val route: String,
    val label: String,
    val outlined: ImageVector,
    val filled: ImageVector
)
