package com.ixmerix.courier.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.ixmerix.courier.ui.screens.home.HomeScreen

private class HomeRoute(private val nav: NavHostController, private val softPos: Boolean, private val overlayHidesBar: MutableState<Boolean>) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // When softPos is false, SoftPOS requests are ignored. Opening completion first pops
        // everything above home but keeps home itself. overlayHidesBar follows whether the
        // screen's overlay is active.
        HomeScreen(
            onOpenTracking = { orderId ->
                nav.navigate(Routes.tracking(orderId))
            },
            onOpenSoftPos = { orderId ->
                if (softPos) nav.navigate(Routes.softpos(orderId))
            },
            onOpenComplete = { id -> nav.navigate(Routes.complete(id)) { popUpTo("home") } },
            onOverlayChange = { active -> overlayHidesBar.value = active },
        )
    }
}
