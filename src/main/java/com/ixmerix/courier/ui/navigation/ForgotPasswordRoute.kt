/*
 * Shows the forgot-password screen; going back simply pops it off the back stack.
 */
package com.ixmerix.courier.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

import com.ixmerix.courier.ui.screens.login.ForgotPasswordScreen

@Composable
fun ForgotPasswordRoute(nav: NavHostController) {
    ForgotPasswordScreen(
        onBack = { nav.popBackStack() },
    )
}
