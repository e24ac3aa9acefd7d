/*
 * Defines the app's two fixed palettes, light and dark, as positional AppColors values. It also
 * defines the composition local that carries whichever palette is active down the UI tree. Theme
 * code provides one palette through LocalAppColors, and composables read it back from there.
 */
package com.ixmerix.courier.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * Arguments are positional, so each slot must line up with the same slot in DarkAppColors.
 * Inserting or reordering one value shifts every later colour. Several entries have alpha below
 * FF, such as 0xF5, 0xE6 and 0x1A, which makes them partly see-through.
 */
val LightAppColors = AppColors(
    Color(0xFF0F1419),
    Color(0xFF1A2332),
    Color(0xFFF4F6FA),
    Color(0xFFFFFFFF),
    Color(0xFFFFFFFF),
    Color(0xFFEEF1F6),
    Color(0xFFF3F5F9),
    Color(0xFF0F1419),
    Color(0xFF64748B),
    Color(0xFFF8FAFC),
    Color(0xFFE2E8F0),
    Color(0xFF059669),
    Color(0xFFD1FAE5),
    Color(0xFFDC2626),
    Color(0xFFEF4444),
    Color(0xFF059669),
    Color(0xFF94A3B8),
    Color(0xF5FFFFFF),
    Color(0xFF059669),
    Color(0xFF94A3B8),
    Color(0xFFECFDF5),
    Color(0xFFF1F5F9),
    Color(0xE6FFFFFF),
    Color(0x1A0F1419),
    false,
)

/**
 * Holds the same 25 slots in the same order as LightAppColors, ending with true where the light
 * palette ends with false.
 */
val DarkAppColors = AppColors(
    Color(0xFF0A0E14),
    Color(0xFF151B26),
    Color(0xFF0F1419),
    Color(0xFF1A2332),
    Color(0xFF232D3F),
    Color(0xFF1E2736),
    Color(0xFF232D3F),
    Color(0xFFF1F5F9),
    Color(0xFF94A3B8),
    Color(0xFFF8FAFC),
    Color(0xFF2D3748),
    Color(0xFF34D399),
    Color(0xFF064E3B),
    Color(0xFFF87171),
    Color(0xFFEF4444),
    Color(0xFF34D399),
    Color(0xFF64748B),
    Color(0xF51A2332),
    Color(0xFF34D399),
    Color(0xFF64748B),
    Color(0xFF064E3B),
    Color(0xFF232D3F),
    Color(0xCC1A2332),
    Color(0x66000000),
    true,
)

/**
 * staticCompositionLocalOf does not track individual reads. Providing a different palette
 * therefore recomposes the whole subtree under the provider rather than only the composables that
 * read it.
 */
val LocalAppColors = staticCompositionLocalOf { LightAppColors }
