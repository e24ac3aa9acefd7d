/*
 * Fixed dp elevation steps, lowest for cards and highest for sheets.
 */
package com.ixmerix.courier.ui.theme

import androidx.compose.ui.unit.dp

/** Tonal elevation levels. */
object DsElevation {
    val card = 2.dp
    val fab = 6.dp
    val nav = 12.dp
    val sheet = 16.dp
}
