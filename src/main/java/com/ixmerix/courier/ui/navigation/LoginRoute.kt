/*
 * Registers the login destination; after a successful login it navigates either to the
 * password-change screen or to the route the app container picks after authentication.
 */
package com.ixmerix.courier.ui.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

import com.ixmerix.courier.IxmerixApp
import com.ixmerix.courier.ui.screens.login.LoginScreen

class LoginRoute(
    private val app: IxmerixApp,
    private val nav: NavHostController,
) {
    fun NavGraphBuilder.install() {
        composable(Routes.LOGIN) {
            // Both login outcomes pop up to login inclusively, removing the login entry so back
            // from the next screen does not return to it.
            LoginScreen(
                onLoggedIn = { needsChange ->
                    // A forced password change intercepts; otherwise go to the
                    // main route chosen after authentication.
                    val target = if (needsChange) "change-password" else app.container.mainRouteAfterAuth()
                    nav.navigate(target) { popUpTo("login") { inclusive = true } }
                },
                onForgotPassword = { nav.navigate("forgot-password") },
            )
        }
    }
}
