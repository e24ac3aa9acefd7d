package com.ixmerix.courier.ui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Semantic color roles for the whole UI, one instance per palette (light / dark).
 */
@Immutable
data class AppColors(
    // ── Chrome ──────────────────────────────────────────────────────────────
    val header: Color,            // top bar + hero gradient start
    val headerGradientEnd: Color, // hero gradient end
    val background: Color,        // screen background
    val surface: Color,           // cards / sheets
    val surfaceElevated: Color,   // FAB, elevated cards
    val surfaceMuted: Color,      // muted / inactive surfaces
    val inputFill: Color,         // text-field container
    // ── Text ────────────────────────────────────────────────────────────────
    val textPrimary: Color,
    val textSecondary: Color,
    val textOnHeader: Color,
    val divider: Color,
    // ── Accent / semantic ───────────────────────────────────────────────────
    val accent: Color,            // FAB + primary decision button
    val accentSoft: Color,        // selected / highlighted surface
    val danger: Color,
    val badge: Color,             // notification badge
    val icon: Color,
    val iconMuted: Color,
    // ── Navigation ──────────────────────────────────────────────────────────
    val navBar: Color,
    val navSelected: Color,       // label+icon on indicator
    val navUnselected: Color,
    val navIndicator: Color,
    // ── Order card accents ──────────────────────────────────────────────────
    val valuePill: Color,         // price / distance pill bg
    // ── Effects ─────────────────────────────────────────────────────────────
    val glass: Color,             // glassmorphism surface
    val shadow: Color,
    val isDark: Boolean,
) {
    // Names some screens read for the roles above.
    val brand: Color get() = accent
    val onBrand: Color get() = textOnHeader
    val navBarBg: Color get() = navBar
    val navBarInactive: Color get() = navUnselected
}
