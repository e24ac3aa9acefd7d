/*
 * Shows the same OrdersScreen as OrdersDestination, but its focus is fixed to PoolOnly and does
 * not depend on a pool-mode flag; tapping an order pushes its tracking or detail route.
 */
package com.ixmerix.courier.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ixmerix.courier.ui.screens.orders.OrdersFocus
import com.ixmerix.courier.ui.screens.orders.OrdersScreen

class PoolOrdersDestination(private val nav: NavHostController) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        OrdersScreen(
            onOpenLive = { id -> nav.navigate(Routes.tracking(id)) },
            onOpenDetail = { id -> nav.navigate(Routes.orderDetail(id)) },
            focus = OrdersFocus.PoolOnly,
        )
    }
}
