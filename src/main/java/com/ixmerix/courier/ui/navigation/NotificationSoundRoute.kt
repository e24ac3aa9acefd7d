/*
 * Registers the notification-sound destination; back pops the stack, so control returns to
 * whichever entry opened it rather than to a fixed route.
 */
package com.ixmerix.courier.ui.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

import com.ixmerix.courier.ui.screens.settings.NotificationSoundScreen

/**
 * Bildirim sesi ekranı; Ayarlar'dan açılır.
 */
class NotificationSoundRoute(
    private val nav: NavHostController,
) {
    fun NavGraphBuilder.install() {
        composable(Routes.SETTINGS_SOUND) {
            NotificationSoundScreen(onBack = { nav.popBackStack() })
        }
    }
}
