/*
 * Picks the first real screen once the splash reports whether a user is logged in. The splash is
 * then removed from the back stack.
 */
package com.ixmerix.courier.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.ixmerix.courier.IxmerixApp
import com.ixmerix.courier.ui.screens.splash.SplashScreen

@Composable
fun SplashRoute(
    app: IxmerixApp,
    nav: NavHostController,
) {
    SplashScreen(
        onReady =
            nav.let { nv ->
                remember(app, nv) {
                    { loggedIn: Boolean ->
                        val dest =
                            when {
                                // Login is checked first, so the change-password flag is read only
                                // for a logged-in session.
                                !loggedIn -> "login"
                                app.container.sessionStore.mustChangePassword -> "change-password"
                                else -> app.container.mainRouteAfterAuth()
                            }
                        // Removing splash inclusively means back from the chosen screen leaves the
                        // app instead of showing splash again.
                        nv.navigate(dest) { popUpTo("splash") { inclusive = true } }
                    }
                }
            },
    )
}
