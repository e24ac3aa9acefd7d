package com.ixmerix.courier.ui.screens.tracking

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.outlined.Menu
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.ixmerix.courier.ui.theme.headerDark

/** Menu icon shown inside the map's menu button. */
@JvmField
internal val menuFabContent: @Composable (RowScope.() -> Unit) = {
    Icon(
        imageVector = Icons.Outlined.Menu,
        contentDescription = null,
        tint = headerDark,
    )
}

/** My-location icon shown inside the map's recenter button. */
@JvmField
internal val myLocationFabContent: @Composable (RowScope.() -> Unit) = {
    Icon(
        imageVector = Icons.Filled.MyLocation,
        contentDescription = null,
        tint = headerDark,
    )
}
