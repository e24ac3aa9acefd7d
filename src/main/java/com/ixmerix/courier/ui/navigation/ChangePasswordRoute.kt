/*
 * Wires the change-password screen to navigation, leaving it for the container's post-sign-in
 * route when done.
 */
package com.ixmerix.courier.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

import com.ixmerix.courier.IxmerixApp
import com.ixmerix.courier.ui.screens.login.ChangePasswordScreen

/** Şifre değiştirme; bitince bu ekran yığından çıkarılır. */
@Composable
fun ChangePasswordRoute(nav: NavHostController, app: IxmerixApp) {
    ChangePasswordScreen(
        onDone = {
            nav.navigate(app.container.mainRouteAfterAuth()) {
                // The inclusive pop drops this screen too, so Back cannot return to it.
                popUpTo("change-password") { inclusive = true }
            }
        },
    )
}
