/*
 * Sends both the post-login route and the home tab to HOME, and picks the orders tab label from
 * pool mode.
 */
package com.ixmerix.courier.ui.navigation

import com.ixmerix.courier.AppContainer

fun AppContainer.mainRouteAfterAuth(): String = Routes.HOME

fun ordersTabLabel(poolMode: Boolean): String = if (poolMode) "Atanan" else "Siparişler"

fun AppContainer.homeTabRoute(): String = Routes.HOME
