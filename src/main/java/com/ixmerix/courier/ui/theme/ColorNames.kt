/*
 * Exposes the Color.kt tokens under lower-case names and adds one amber colour defined directly in
 * this file.
 */
package com.ixmerix.courier.ui.theme

import androidx.compose.ui.graphics.Color

// Lower-case names the screens use for the Color.kt tokens. Kept out of Color.kt: AccentGreen and
// accentGreen in one file would compile to the same JVM getter.
val accentGreen = AccentGreen
val headerDark = HeaderDark
val textPrimary = TextPrimary
val textSecondary = TextSecondary
val plateBlue = PlateBlue
val slotSelectedBg = SlotSelectedBg
val accentAmber = Color(0xFFF59E0B)   // amber
