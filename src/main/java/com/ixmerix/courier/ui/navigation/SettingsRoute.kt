/*
 * Registers the settings destination with back and notification-sound callbacks.
 */
package com.ixmerix.courier.ui.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

import com.ixmerix.courier.ui.screens.settings.SettingsScreen

class SettingsRoute(
    private val nav: NavHostController,
) {
    fun NavGraphBuilder.install() {
        composable(Routes.SETTINGS) {
            // The sound screen is pushed without popUpTo, so settings stays beneath it and back
            // returns there.
            SettingsScreen(
                onBack = { nav.popBackStack() },
                onNotificationSounds = { nav.navigate("settings-sound") },
            )
        }
    }
}
