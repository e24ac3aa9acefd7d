/*
 * Shows the orders list as a navigation destination and turns order taps into new entries for the
 * tracking or detail route built from the order id.
 */
package com.ixmerix.courier.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ixmerix.courier.ui.screens.orders.OrdersFocus
import com.ixmerix.courier.ui.screens.orders.OrdersScreen

class OrdersDestination(
    private val nav: NavHostController,
    private val poolMode: Boolean,
) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // When poolMode is true, the list is narrowed to ActiveOnly; otherwise Auto focus is
        // passed.
        OrdersScreen(
            onOpenLive = { id -> nav.navigate(Routes.tracking(id)) },
            onOpenDetail = { id -> nav.navigate(Routes.orderDetail(id)) },
            focus = if (poolMode) OrdersFocus.ActiveOnly else OrdersFocus.Auto,
        )
    }
}
