/*
 * Connects the profile screen's menu actions to navigation. Logout replaces the whole stack with
 * the login route, while every other action pushes its fixed route on top, so Back returns to the
 * profile.
 */
package com.ixmerix.courier.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ixmerix.courier.ui.screens.profile.ProfileScreen

class ProfileDestination(private val nav: NavHostController) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // None of the target routes here take arguments, so each callback navigates straight to a
        // constant from Routes.
        ProfileScreen(
            onLogout = {
                nav.navigate(Routes.LOGIN) {
                    // Clears the whole stack, graph included, so Back after logout cannot reach
                    // signed-in screens.
                    popUpTo(nav.graph.id) { inclusive = true }
                }
            },
            onSettings = { nav.navigate(Routes.SETTINGS) },
            onMetrics = { nav.navigate(Routes.METRICS) },
            onAnnouncements = { nav.navigate(Routes.ANNOUNCEMENTS) },
            onAssistant = { nav.navigate(Routes.ASSISTANT) },
            onRestaurantSuggest = { nav.navigate(Routes.RESTAURANT_SUGGEST) },
            onDigitalId = { nav.navigate(Routes.DIGITAL_ID) },
            onUserInfo = { nav.navigate(Routes.USER_INFO) },
        )
    }
}
