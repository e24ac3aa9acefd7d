/*
 * Renders the digital ID screen as a navigation destination, where Back pops the current entry off
 * the controller's stack and returns to the previous screen.
 */
package com.ixmerix.courier.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ixmerix.courier.ui.screens.profile.DigitalIdScreen

class DigitalIdDestination(private val nav: NavHostController) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        DigitalIdScreen(
            onBack = { nav.popBackStack() },
        )
    }
}
