/*
 * Fixed dp corner radii per component; pill and hero both use 28 dp.
 */
package com.ixmerix.courier.ui.theme

import androidx.compose.ui.unit.dp

/** Corner-radius scale. */
object DsRadius {
    val card = 16.dp
    val sheet = 24.dp
    val input = 12.dp
    val pill = 28.dp
    val badge = 6.dp
    val fab = 14.dp
    val nav = 20.dp
    val hero = 28.dp
}
