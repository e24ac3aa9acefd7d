/*
 * Draws a full-screen launch backdrop entirely with Compose drawing calls. A Box paints a
 * four-stop vertical gradient, and a Canvas on top of it layers translucent circles, a square
 * grid, one curved route and four pins. Every Canvas position is a fraction of the measured width
 * and height, while radii, stroke widths and grid spacing scale with the shorter side. This lets
 * the picture stretch with the screen and keep its proportions. Draw order sets the stacking, so
 * each later shape paints over the earlier ones.
 */
package com.ixmerix.courier.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke

/**
 * Ilk açılış — canlı ixmerix lojistik teması.
 * Kodla çizilir (ağır görsel yok).
 */
@Composable
fun BrandLaunchBackground(modifier: Modifier = Modifier) {
    // Colors are ARGB hex values. soft keeps cyan's RGB but has a low alpha byte, so the blobs
    // drawn with it stay faint.
    val night = Color(0xFF050B10)
    val deep = Color(0xFF0B1418)
    val teal = Color(0xFF0B3D36)
    val cyan = Color(0xFF67E8F9)
    val route = Color(0xFF12B981)
    val soft = Color(0x2267E8F9)

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    colors = listOf(night, deep, teal.copy(alpha = 0.88f), night),
                ),
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        // Harita hissi: yumuşak ışık blob'ları + rota çizgisi + iğne pinleri
        Canvas(modifier = Modifier.fillMaxSize()) {
            val w = size.width
            val h = size.height
            // s is the shorter side. On a 1080×2400 canvas s is 1080, so the first blob's radius
            // is 453.6 px.
            val s = minOf(w, h)

            // Işık blob'ları
            drawCircle(
                color = soft,
                radius = s * 0.42f,
                center = Offset(w * 0.18f, h * 0.28f),
            )
            drawCircle(
                color = Color(0x2212B981),
                radius = s * 0.3f,
                center = Offset(w * 0.88f, h * 0.2f),
            )
            drawCircle(
                color = soft,
                radius = s * 0.35f,
                center = Offset(w * 0.72f, h * 0.78f),
            )

            // Uzak şehir hattı (grid / sokak hissi)
            val grid = Color(0x14FFFFFF)
            // Both grid directions use the same gap, so the cells are square. With s = 1080 the
            // gap is 86.4 px.
            val gap = s * 0.08f
            var x = 0f
            // Lines start at the left edge, and the last one falls within one gap of the right
            // edge.
            while (x < w) {
                drawLine(grid, Offset(x, 0f), Offset(x, h), strokeWidth = 1.2f)
                x += gap
            }
            var y = 0f
            while (y < h) {
                drawLine(grid, Offset(0f, y), Offset(w, y), strokeWidth = 1.2f)
                y += gap
            }

            // Tek teslimat rotası (hero) — dalgalı
            val routePath = Path().apply {
                moveTo(w * 0.08f, h * 0.72f)
                quadraticBezierTo(w * 0.28f, h * 0.58f, w * 0.42f, h * 0.48f)
                quadraticBezierTo(w * 0.58f, h * 0.36f, w * 0.72f, h * 0.40f)
                quadraticBezierTo(w * 0.88f, h * 0.44f, w * 0.94f, h * 0.30f)
            }
            // The wide, faint cyan stroke (4.5% of s) is drawn first so it acts as a glow under
            // the thin green line (1.6% of s). Swapping the two calls would bury the green line.
            drawPath(
                path = routePath,
                color = cyan.copy(alpha = 0.35f),
                style = Stroke(width = s * 0.045f, cap = StrokeCap.Round),
            )
            drawPath(
                path = routePath,
                color = route.copy(alpha = 0.65f),
                style = Stroke(width = s * 0.016f, cap = StrokeCap.Round, pathEffect = PathEffect.cornerPathEffect(24f)),
            )

            // İğne pinleri
            fun pinAt(cx: Float, cy: Float) {
                drawCircle(
                    color = cyan.copy(alpha = 0.22f),
                    radius = s * 0.035f,
                    center = Offset(cx, cy),
                )
                drawCircle(
                    color = route,
                    radius = s * 0.014f,
                    center = Offset(cx, cy),
                )
                drawCircle(
                    color = Color.White.copy(alpha = 0.9f),
                    radius = s * 0.006f,
                    center = Offset(cx, cy),
                )
            }
            // The second and third pins sit exactly on the segment joins. The first and last pins
            // sit near the route's ends but not on them.
            pinAt(w * 0.12f, h * 0.7f)
            pinAt(w * 0.42f, h * 0.48f)
            pinAt(w * 0.72f, h * 0.4f)
            pinAt(w * 0.92f, h * 0.3f)
        }
    }
}
