package com.ixmerix.courier.ui.theme

import androidx.compose.ui.graphics.Color

// ── Color tokens. ──
val HeaderDark       = Color(0xFF0F1419)   // dark header
/**
 * Values are 0xAARRGGBB; the leading FF makes every token fully opaque.
 */
val BgLight          = Color(0xFFF4F6FA)   // light background
val CardWhite        = Color(0xFFFFFFFF)   // card background
/**
 * Same value as HeaderDark, but a separate token, so editing one leaves the other unchanged.
 */
val TextPrimary      = Color(0xFF0F1419)   // near-black text
val TextSecondary    = Color(0xFF64748B)   // muted secondary text
val AccentGreen      = Color(0xFF059669)   // primary green
val ToggleGreen      = Color(0xFF10B981)   // green online toggle
val DangerRed        = Color(0xFFDC2626)   // red
val BadgeRed         = Color(0xFFEF4444)   // notification badge red
/**
 * Same value as AccentGreen and RouteGreen; each is set on its own.
 */
val PurpleIcon       = Color(0xFF059669)   // order-card icon tint
val SlotSelectedBg   = Color(0xFFECFDF5)   // selected slot bg (light)
val DividerGray      = Color(0xFFE2E8F0)
val NavIconMuted     = Color(0xFF94A3B8)
val RouteGreen       = Color(0xFF059669)   // active
val PlateBlue        = Color(0xFF1E3A8A)   // plate text
val InfoBlue         = Color(0xFF2563EB)   // info blue
val InputFill        = Color(0xFFF3F5F9)   // light input fill
val ValuePill        = Color(0xFFF1F5F9)   // light value pill
