/*
 * Fixed text styles, each a font size with an optional weight, shared as one object across the
 * screens.
 */
package com.ixmerix.courier.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** Type scale; Theme.kt maps the Material typography slots onto it. */
object DsType {
    val display = TextStyle(fontSize = 28.sp, fontWeight = FontWeight.Bold)
    val title = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Bold)
    val section = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    val tab = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    val body = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.Medium)
    val bodyRegular = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Normal)
    /**
     * caption and meta set no weight, so they take the weight of whatever style they are merged
     * onto.
     */
    val caption = TextStyle(fontSize = 13.sp)
    val button = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    val meta = TextStyle(fontSize = 11.sp)
    /**
     * meta, navLabel and badge all use 11sp and differ only in weight.
     */
    val navLabel = TextStyle(fontSize = 11.sp, fontWeight = FontWeight.Medium)
    val badge = TextStyle(fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
}
