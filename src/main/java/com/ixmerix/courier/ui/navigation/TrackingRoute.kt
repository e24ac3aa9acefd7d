/*
 * Registers the order-tracking destination, passing its orderId argument to the screen and wiring
 * callbacks to the softpos route, gated by a constructor flag, and the completion route.
 */
package com.ixmerix.courier.ui.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

import com.ixmerix.courier.ui.screens.tracking.TrackingScreen

class TrackingRoute(
    private val softPosEnabled: Boolean,
    private val nav: NavHostController,
) {
    fun NavGraphBuilder.install() {
        // A missing orderId becomes an empty string through orEmpty, so the screen never gets
        // null.
        composable(
            route = Routes.TRACKING,
            arguments = listOf(navArgument("orderId") { type = NavType.StringType }),
        ) { entry ->
            val orderId = entry.arguments?.getString("orderId").orEmpty()
            // When softPosEnabled is false, the onSoftPos callback does nothing.
            TrackingScreen(
                orderId = orderId,
                onSoftPos = { id -> if (softPosEnabled) nav.navigate(Routes.softpos(id)) },
                // Completion screen is opened on top of "home"; the screens between are popped.
                onCompleted = { orderId ->
                    nav.navigate(Routes.complete(orderId)) {
                        // Without inclusive, the home entry itself is kept, so back from
                        // completion returns to it.
                        popUpTo("home")
                    }
                },
            )
        }
    }
}
