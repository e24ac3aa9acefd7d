package com.ixmerix.courier.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import com.ixmerix.courier.ui.screens.profile.ProfileScreen

class ProfileDestination(private val nav: NavHostController) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Every other action pushes its route, so Back returns to the profile.
        ProfileScreen(
            onLogout = {
                nav.navigate(Routes.LOGIN) {
                    // Clears the whole stack up to and including the start destination, so Back
                    // after logout cannot reach signed-in screens.
                    popUpTo(nav.graph.findStartDestination().id) { inclusive = true }
                }
            },
            onOpenSettings = { nav.navigate(Routes.SETTINGS) },
            onOpenMetrics = { nav.navigate(Routes.METRICS) },
            onOpenAnnouncements = { nav.navigate(Routes.ANNOUNCEMENTS) },
            onOpenAssistant = { nav.navigate(Routes.ASSISTANT) },
            onOpenRestaurantSuggest = { nav.navigate(Routes.RESTAURANT_SUGGEST) },
            onOpenDigitalId = { nav.navigate(Routes.DIGITAL_ID) },
            onOpenUserInfo = { nav.navigate(Routes.USER_INFO) },
        )
    }
}
