/*
 * Connects the assistant screen to navigation: its back action pops the current entry off the
 * controller's back stack.
 */
package com.ixmerix.courier.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.ixmerix.courier.ui.screens.assistant.AssistantScreen

@Composable
fun AssistantRoute(nav: NavHostController) {
    // The back lambda is remembered per controller, so recomposition passes the same instance.
    AssistantScreen(
        onBack = nav.let { remember(it) { { it.popBackStack() } } },
    )
}
