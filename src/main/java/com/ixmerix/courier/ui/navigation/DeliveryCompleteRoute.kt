/*
 * Reads the order id from the back-stack entry and shows the delivery-complete screen, which
 * returns to home when done.
 */
package com.ixmerix.courier.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.ixmerix.courier.ui.screens.complete.DeliveryCompleteScreen

/** Teslim tamamlandı ekranı; bitince ana sayfaya döner. */
@Composable
fun CompleteRoute(nav: NavHostController, entry: NavBackStackEntry) {
    // A missing argument yields an empty id, not null.
    val id = entry.arguments?.getString("orderId").orEmpty()
    DeliveryCompleteScreen(
        orderId = id,
        onDone = { nav.navigate("home") { popUpTo("home") { inclusive = true } } },
    )
}
