/*
 * Shows details for the order id from the entry's arguments, with Back popping the stack and an
 * earnings link pushing the earnings route.
 */
package com.ixmerix.courier.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.ixmerix.courier.ui.screens.orders.OrderDetailScreen

/** Sipariş detay ekranı; `orderId` argümanını okur. */
@Composable
fun OrderDetailRoute(nav: NavHostController, entry: NavBackStackEntry) {
    // Absent arguments give an empty id.
    val id = entry.arguments?.getString("orderId").orEmpty()
    OrderDetailScreen(
        orderId = id,
        onBack = { nav.popBackStack() },
        onEarnings = { nav.navigate("earnings") },
    )
}
