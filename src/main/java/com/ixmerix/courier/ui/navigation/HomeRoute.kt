/*
 * Routes home screen callbacks to navigation and writes overlay state into the caller-owned
 * overlayHidesBar flag.
 */
package com.ixmerix.courier.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import com.ixmerix.courier.ui.screens.home.HomeScreen

@Composable
fun HomeRoute(nav: NavHostController, softPos: Boolean, overlayHidesBar: MutableState<Boolean>) {
    // SoftPOS requests do nothing when softPos is false; completion pops to home but keeps home
    // beneath.
    HomeScreen(
        onOpenOrder = { orderId ->
            nav.navigate(Routes.tracking(orderId))
        },
        onSoftPos = { orderId ->
            if (softPos) nav.navigate(Routes.softpos(orderId))
        },
        onCompleted = { id -> nav.navigate(Routes.complete(id)) { popUpTo("home") } },
        onOverlayChrome = { active -> overlayHidesBar.value = active },
    )
}
