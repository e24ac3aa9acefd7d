/*
 * Holds four composable lambdas that draw the map's floating-button icons: menu, refresh,
 * honeycomb and current location.
 */
package com.ixmerix.courier.ui.screens.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.outlined.Menu
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.ixmerix.courier.ui.components.HoneycombIcon
import com.ixmerix.courier.ui.theme.headerDark

/**
 * Row-scoped icon content for the map's floating buttons, created once and reused across recompositions.
 */
internal object HomeMapFabIcons {
    /**
     * Menu icon tinted headerDark, and its content description is the text accessibility services
     * read.
     */
    internal val menuFabContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Outlined.Menu, contentDescription = "Menü", tint = headerDark)
    }

    /**
     * This is the only icon tinted white, while the other three use headerDark.
     */
    internal val refreshFabContent: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Outlined.Refresh,
            contentDescription = "Siparişleri yenile",
            tint = Color.White
        )
    }

    /**
     * Draws the custom HoneycombIcon at a fixed 22dp instead of using a material Icon.
     */
    internal val honeycombFabContent: @Composable RowScope.() -> Unit = {
        HoneycombIcon(
            modifier = Modifier.size(22.dp),
            tint = headerDark
        )
    }

    /**
     * Uses the filled MyLocation icon, while the menu and refresh icons use outlined variants.
     */
    internal val myLocationFabContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.MyLocation, contentDescription = "Konum", tint = headerDark)
    }
}
