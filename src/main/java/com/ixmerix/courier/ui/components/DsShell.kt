/*
 * Draws three shared Compose pieces of the app shell: a floating bottom navigation bar, a gradient
 * backdrop for the top of a screen, and a small tinted label chip. Each reads its palette from
 * appColors() during composition and takes spacing, radius, elevation and type styles from the Ds
 * theme objects. The nav bar keeps no selection state of its own. The caller passes the current
 * route in and gets the tapped route back through onTabSelected, so the highlight moves only when
 * the caller recomposes with a new selectedRoute.
 */
package com.ixmerix.courier.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ixmerix.courier.ui.theme.DsElevation
import com.ixmerix.courier.ui.theme.DsRadius
import com.ixmerix.courier.ui.theme.DsSpace
import com.ixmerix.courier.ui.theme.DsType
import com.ixmerix.courier.ui.theme.appColors

/**
 * Gives each tab one cell. A tab counts as selected when its route equals selectedRoute, so a null
 * or unmatched route leaves every tab unselected, and two tabs that share a route would both light
 * up.
 */
@Composable
fun PremiumBottomNav(
    tabs: List<NavTabItem>,
    selectedRoute: String?,
    onTabSelected: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    val c = appColors()
    // The outer Box adds the system navigation bar inset plus screen margins so the bar floats
    // clear of the edge, while the inner Row carries the shadow and the rounded background.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(horizontal = DsSpace.screen, vertical = 10.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .shadow(DsElevation.nav, RoundedCornerShape(DsRadius.nav), ambientColor = c.shadow, spotColor = c.shadow)
                .clip(RoundedCornerShape(DsRadius.nav))
                .background(c.navBar)
                .padding(horizontal = 6.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            tabs.forEach { tab ->
                val selected = selectedRoute == tab.route
                // Each tab gets its own interaction source, and with indication set to null a tap
                // shows no ripple, so the pill background alone marks the selected tab.
                val interactionSource = remember { MutableInteractionSource() }
                // The click lambda is cached until onTabSelected or tab changes, so clickable
                // receives the same function across recompositions.
                val onClickTab = remember(onTabSelected, tab) { { onTabSelected(tab.route) } }
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(14.dp))
                        .background(if (selected) c.navIndicator else Color.Transparent)
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null,
                            onClick = onClickTab
                        )
                        .padding(horizontal = 2.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Icon(
                        imageVector = if (selected) tab.filled else tab.outlined,
                        contentDescription = tab.label,
                        modifier = Modifier.size(24.dp),
                        tint = if (selected) c.navSelected else c.navUnselected
                    )
                    // The label is capped at one line and ellipsized, so a long label cannot make
                    // one cell taller than the others.
                    Text(
                        text = tab.label,
                        modifier = Modifier.padding(top = 4.dp),
                        color = if (selected) c.navSelected else c.navUnselected,
                        style = DsType.navLabel,
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }
        }
    }
}

/**
 * The Box has no content, so its height comes only from the modifier passed in. The fade runs from
 * header through headerGradientEnd to background over 480 pixels, not dp, and anything below that
 * shows the plain background colour.
 */
@Composable
fun PremiumHeroBackground(modifier: Modifier = Modifier) {
    val c = appColors()
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(c.header, c.headerGradientEnd, c.background),
                    startY = 0f,
                    endY = 480f
                )
            )
    )
}

@Composable
fun StatusChip(
    text: String,
    accent: Color? = null,
    modifier: Modifier = Modifier
) {
    val c = appColors()
    // A null accent falls back to the theme accent. The same tone colours the text and, at 12%
    // opacity, the background, so the chip stays in one hue.
    val tone = accent ?: c.accent
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(DsRadius.badge))
            .background(tone.copy(alpha = 0.12f))
            .padding(horizontal = 10.dp, vertical = 4.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Text(text = text, color = tone, style = DsType.badge)
    }
}
