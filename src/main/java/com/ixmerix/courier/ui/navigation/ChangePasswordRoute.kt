package com.ixmerix.courier.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.ixmerix.courier.IxmerixApp
import com.ixmerix.courier.ui.screens.login.ChangePasswordScreen

/** Şifre değiştirme; bitince bu ekran yığından çıkarılır. */
private class ChangePasswordRoute(private val nav: NavHostController, private val app: IxmerixApp) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        ChangePasswordScreen(
            onDone = {
                nav.navigate(mainRouteAfterAuth(app.container)) {
                    // Popping change-password inclusively keeps back from reopening it.
                    // mainRouteAfterAuth picks the destination from the app container, and entries
                    // below stay.
                    popUpTo("change-password") { inclusive = true }
                }
            },
        )
    }
}
