/*
 * Draws the bottom tab bar unless the current route, the mode flags or an open overlay call for
 * hiding it. Each Tab is mapped to a NavTabItem, and a tab tap navigates through a remembered
 * lambda.
 */
package com.ixmerix.courier.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.ixmerix.courier.ui.components.NavTabItem
import com.ixmerix.courier.ui.components.PremiumBottomNav

@Composable
fun IxmerixBottomBar(
    current: String?,
    showSlots: Boolean,
    poolMode: Boolean,
    showEarnings: Boolean,
    overlayHidesBar: MutableState<Boolean>,
    tabs: List<Tab>,
    selected: String,
    nav: NavHostController,
) {
    // Reading overlayHidesBar.value here means that when an overlay flips it, the bar recomposes
    // and drops out or comes back.
    if (!showBottomBar(current, showSlots, poolMode, showEarnings) || overlayHidesBar.value) {
        return
    }
    PremiumBottomNav(
        tabs =
            tabs.map {
                // Each field is copied as it is, so the tab order and routes match the tabs list.
                NavTabItem(
                    route = it.route,
                    label = it.label,
                    outlined = it.outlined,
                    filled = it.filled,
                )
            },
        selectedRoute = selected,
        onTabSelected =
            nav.let { nv ->
                remember(nv) {
                    { route: String ->
                        nv.navigate(route) {
                            // Popping to home (the start destination, splash, is already gone)
                            // stops tab switches from piling up, and saveState keeps the left
                            // tab's stack so restoreState can bring it back.
                            popUpTo(Routes.HOME) { saveState = true }
                            // When the tapped tab is already on top, no second copy of it is
                            // pushed.
                            launchSingleTop = true
                            // Together with saveState, returning to a tab shows the screens that
                            // were open under it.
                            restoreState = true
                        }
                    }
                }
            },
    )
}
