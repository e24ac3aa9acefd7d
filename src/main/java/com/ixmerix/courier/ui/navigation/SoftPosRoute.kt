/*
 * Shows the SoftPOS screen for the order id in the entry's arguments and pops back to the previous
 * screen when done.
 */
package com.ixmerix.courier.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.ixmerix.courier.ui.screens.softpos.SoftPosScreen

/** SoftPOS tahsilat ekranı; `orderId` argümanını okur. */
@Composable
fun SoftPosRoute(nav: NavHostController, entry: NavBackStackEntry) {
    // A missing id becomes empty, not null.
    val id = entry.arguments?.getString("orderId").orEmpty()
    SoftPosScreen(
        orderId = id,
        onDone = { nav.popBackStack() },
    )
}
