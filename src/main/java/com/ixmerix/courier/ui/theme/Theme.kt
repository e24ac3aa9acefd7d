/*
 * Builds the app theme from one darkTheme flag, which picks both the custom AppColors palette and
 * a Material 3 color scheme. The palette is exposed through LocalAppColors, and the scheme and
 * typography through MaterialTheme. Content inside IxmerixTheme reads Material colours from
 * MaterialTheme and the custom palette from appColors().
 */
package com.ixmerix.courier.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color

/**
 * Roles not named here keep lightColorScheme's defaults. The hex values repeat some in
 * LightAppColors as separate literals, so editing one palette leaves the other unchanged.
 */
private val LightColors = lightColorScheme(
    primary = Color(0xFF059669),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFECFDF5),
    onPrimaryContainer = Color(0xFF064E3B),
    secondary = Color(0xFF0F1419),
    onSecondary = Color.White,
    background = Color(0xFFF4F6FA),
    onBackground = Color(0xFF0F1419),
    surface = Color.White,
    onSurface = Color(0xFF0F1419),
    surfaceVariant = Color(0xFFEEF1F6),
    onSurfaceVariant = Color(0xFF64748B),
    error = Color(0xFFDC2626),
    outline = Color(0xFFE2E8F0),
)

/**
 * primaryContainer and onPrimaryContainer are not set here, so they keep darkColorScheme defaults
 * even though LightColors sets them.
 */
private val DarkColors = darkColorScheme(
    primary = Color(0xFF34D399),
    onPrimary = Color(0xFF064E3B),
    secondary = Color(0xFFE2E8F0),
    onSecondary = Color(0xFF0F1419),
    background = Color(0xFF0F1419),
    onBackground = Color(0xFFF1F5F9),
    surface = Color(0xFF1A2332),
    onSurface = Color(0xFFF1F5F9),
    surfaceVariant = Color(0xFF232D3F),
    onSurfaceVariant = Color(0xFF94A3B8),
    error = Color(0xFFF87171),
    outline = Color(0xFF2D3748),
)

// Material typography slots mapped onto the DsType scale.
private val AppTypography = Typography(
    headlineLarge = DsType.display,
    headlineMedium = DsType.title,
    titleLarge = DsType.title,
    titleMedium = DsType.section,
    titleSmall = DsType.tab,
    bodyLarge = DsType.body,
    bodyMedium = DsType.bodyRegular,
    bodySmall = DsType.caption,
    labelLarge = DsType.button,
    labelMedium = DsType.body,
    labelSmall = DsType.meta,
)

@Composable
fun IxmerixTheme(darkTheme: Boolean = false, content: @Composable () -> Unit) {
    // Both selections test the same flag, so the custom palette and the Material scheme always
    // agree on light versus dark.
    val colors = if (darkTheme) DarkAppColors else LightAppColors
    val scheme = if (darkTheme) DarkColors else LightColors

    CompositionLocalProvider(LocalAppColors provides colors) {
        // Typography slots that AppTypography does not set, such as displayLarge, keep Material's
        // default styles.
        MaterialTheme(
            colorScheme = scheme,
            typography = AppTypography,
            content = content,
        )
    }
}

/**
 * Outside IxmerixTheme this returns the LightAppColors default.
 */
@Composable
fun appColors(): AppColors = LocalAppColors.current
