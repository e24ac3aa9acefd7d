package com.ixmerix.courier.ui.theme

import androidx.compose.ui.unit.dp

/** Spacing scale. */
object DsSpace {
    val screen = 20.dp      // edge-to-edge screen padding
    val card = 18.dp        // inner card padding
    val rowV = 16.dp        // list-row vertical
    val rowH = 20.dp        // list-row horizontal
    /**
     * Equal to gap; changing one leaves the other as is.
     */
    val sectionV = 12.dp    // gap between form sections
    val gap = 12.dp         // general in-block gap
    val tight = 8.dp        // tight inline gap
    /**
     * In dp, so a divider is 3 physical pixels at 3x density.
     */
    val hairline = 1.dp     // divider
    val navBarH = 72.dp
}
