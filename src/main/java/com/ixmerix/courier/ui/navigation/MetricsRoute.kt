/*
 * Registers the metrics destination, whose screen leaves by popping the back stack instead of
 * navigating to a fixed route.
 */
package com.ixmerix.courier.ui.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

import com.ixmerix.courier.ui.screens.metrics.MetricsScreen

class MetricsRoute(
    private val nav: NavHostController,
) {
    fun NavGraphBuilder.install() {
        composable(Routes.METRICS) {
            MetricsScreen(onBack = { nav.popBackStack() })
        }
    }
}
