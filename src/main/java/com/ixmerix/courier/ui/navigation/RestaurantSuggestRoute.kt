/*
 * Registers the restaurant-suggest destination under its route constant.
 */
package com.ixmerix.courier.ui.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

import com.ixmerix.courier.ui.screens.suggest.RestaurantSuggestScreen

/**
 * Restoran-öner ekranı; geri basıldığında bir önceki ekrana dönülür.
 */
class RestaurantSuggestRoute(
    private val nav: NavHostController,
) {
    /**
     * Being a member extension, install needs both a NavGraphBuilder receiver and this route
     * instance in scope when called.
     */
    fun NavGraphBuilder.install() {
        composable(Routes.RESTAURANT_SUGGEST) {
            RestaurantSuggestScreen(onBack = { nav.popBackStack() })
        }
    }
}
