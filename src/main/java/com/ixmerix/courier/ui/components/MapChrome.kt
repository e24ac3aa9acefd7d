/*
 * Overlay controls for the map screen: a floating button that picks its icon tint from its
 * container colour, the heatmap's top panel with its colour legend, and a honeycomb icon. The
 * legend swatches and the icon both draw through the private drawHex helper, so they share the
 * same pointy-top hexagon shape.
 */
package com.ixmerix.courier.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.unit.dp
import com.ixmerix.courier.ui.theme.DsElevation
import com.ixmerix.courier.ui.theme.DsRadius
import com.ixmerix.courier.ui.theme.DsSpace
import com.ixmerix.courier.ui.theme.DsType
import com.ixmerix.courier.ui.theme.HeaderDark
import com.ixmerix.courier.ui.theme.appColors
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Small rounded floating map button. Untinted icons take a dark tint on a light container and
 * white on a dark one.
 */
@Composable
fun MapFab(onClick: () -> Unit, container: Color = Color.White, content: @Composable RowScope.() -> Unit) {
    val shape = RoundedCornerShape(DsRadius.fab)
    // Luminance above 0.5 gives HeaderDark content and anything else gives white. The default
    // white container has luminance 1, so its icons come out dark. Icons that set no tint of their
    // own read this LocalContentColor.
    CompositionLocalProvider(LocalContentColor provides if (container.luminance() > 0.5f) HeaderDark else Color.White) {
        // The size is fixed at 46dp. The shadow is drawn before the clip so it stays visible, and
        // clickable comes after the clip so the touch ripple keeps the rounded shape.
        Row(
            modifier = Modifier
                .size(46.dp)
                .shadow(DsElevation.fab, shape)
                .clip(shape)
                .background(container)
                .clickable(onClick = onClick),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
            content = content,
        )
    }
}

// The heat layer's colours and levels, as TrackingMap draws them.
private val heatLegend = listOf(
    Color(0xFF66BB6A) to "sakin",
    Color(0xFFFDD835) to "orta",
    Color(0xFFFB8C00) to "kalabalık",
    Color(0xFFD32F2F) to "yoğun",
)

/** Top panel over the map while the heatmap is on: title, close button and the colour legend. */
@Composable
fun HeatmapHud(onClose: () -> Unit, modifier: Modifier = Modifier) {
    val c = appColors()
    // Only the bottom corners are rounded. The clip and background come before statusBarsPadding,
    // so the glass fills the area behind the status bar while the content starts below it.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(bottomStart = DsRadius.sheet, bottomEnd = DsRadius.sheet))
            .background(c.glass)
            .statusBarsPadding()
            .padding(horizontal = DsSpace.screen, vertical = DsSpace.gap),
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // HoneycombIcon adds its own size(24.dp) after this modifier, but this earlier 22dp
            // size constrains it first, so the icon is drawn at 22dp.
            HoneycombIcon(Modifier.size(22.dp), tint = c.textPrimary)
            Column(Modifier.weight(1f).padding(start = DsSpace.tight)) {
                Text("Yoğunluk Haritası", style = DsType.section, color = c.textPrimary)
                Text("Bölgedeki sipariş yoğunluğu", style = DsType.meta, color = c.textSecondary)
            }
            IconButton(onClick = onClose) {
                Icon(Icons.Outlined.Close, contentDescription = "Kapat", tint = c.textPrimary)
            }
        }
        Row(
            Modifier.fillMaxWidth().padding(top = DsSpace.tight),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            // SpaceBetween spreads the four legend entries across the full width, with the first
            // and last touching the edges.
            heatLegend.forEach { (color, label) ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A radius of half the 14dp canvas puts the top and bottom points of the
                    // pointy-top hexagon on the canvas edges. Its width is r·√3, about 12.1dp,
                    // which also fits inside the canvas.
                    Canvas(Modifier.size(14.dp)) { drawHex(center, size.minDimension / 2, color) }
                    Text(label, style = DsType.caption, color = c.textSecondary, modifier = Modifier.padding(start = 4.dp))
                }
            }
        }
    }
}

/** A cluster of three hexagons, the heatmap's icon. */
@Composable
fun HoneycombIcon(modifier: Modifier = Modifier, tint: Color = LocalContentColor.current) {
    // As an example, take a 24dp canvas: r is about 5.71 and w = r·√3 is about 9.90, the width of
    // a pointy-top hexagon of that radius. The two upper cells sit ±w/2 from the centre at
    // center.y − 0.75r, about −4.29. The lower cell sits 1.5r lower, at about +4.29, which is the
    // row step of packed pointy-top hexagons. Drawing each cell at 0.92r leaves a small gap
    // between neighbours. The outer points lie about 1.67r, or 9.5, from the centre, so all three
    // cells fit inside the 12 half-size.
    Canvas(modifier.size(24.dp)) {
        val r = size.minDimension / 4.2f
        val w = r * sqrt(3f)
        val top = center.y - r * 0.75f
        drawHex(Offset(center.x - w / 2, top), r * 0.92f, tint)
        drawHex(Offset(center.x + w / 2, top), r * 0.92f, tint)
        drawHex(Offset(center.x, top + r * 1.5f), r * 0.92f, tint)
    }
}

// Pointy-top hexagon of circumradius r.
private fun DrawScope.drawHex(at: Offset, r: Float, color: Color) {
    val path = Path()
    for (i in 0 until 6) {
        // Angles run from −90° in 60° steps. With screen y pointing down, −90° gives the vertex
        // straight above the centre (sin = −1), which makes the hexagon pointy-top.
        val a = Math.toRadians(60.0 * i - 90.0)
        val x = at.x + r * cos(a).toFloat()
        val y = at.y + r * sin(a).toFloat()
        // The path starts at the first vertex, draws lines through the other five, and close()
        // joins the last vertex back to the first.
        if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
    }
    path.close()
    drawPath(path, color)
}
