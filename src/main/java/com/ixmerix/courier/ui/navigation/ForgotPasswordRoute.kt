package com.ixmerix.courier.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.ixmerix.courier.ui.screens.login.ForgotPasswordScreen

/**
 * Forgot-password screen; it reads no route arguments and only pops itself when the user goes
 * back.
 */
private class ForgotPasswordRoute(private val nav: NavHostController) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        ForgotPasswordScreen(
            onBack = { nav.popBackStack() },
        )
    }
}
