/*
 * Renders the active-order card at the bottom of the courier screen. A header strip with a handle
 * toggles expansion on a tap or a vertical swipe. Below it come an error line, then either a
 * waiting message or the order's pickup details with an optional hold-to-confirm button. Expansion
 * is owned by the caller: this composable only reads `expanded` and calls `onToggle`, so nothing
 * changes until the caller flips the flag.
 */
package com.ixmerix.courier.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixmerix.courier.core.DistributionCopy
import com.ixmerix.courier.data.remote.dto.OrderDto
import com.ixmerix.courier.ui.theme.AccentGreen
import com.ixmerix.courier.ui.theme.CardWhite
import com.ixmerix.courier.ui.theme.HeaderDark
import com.ixmerix.courier.ui.theme.TextPrimary
import com.ixmerix.courier.ui.theme.TextSecondary

/**
 * Leaving `holdLabel` null hides both the hold button and `holdHint`. `extraContent` is drawn only
 * when an order exists and the sheet is expanded.
 */
@Composable
fun OrderDetailsSheet(
    order: OrderDto?,
    expanded: Boolean,
    onToggle: () -> Unit,
    error: String?,
    holdLabel: String? = null,
    onHoldConfirmed: () -> Unit = {},
    onHoldProgress: (Float) -> Unit = {},
    holdEnabled: Boolean = true,
    holdHint: String? = null,
    isDistribution: Boolean = false,
    extraContent: @Composable ColumnScope.() -> Unit = {},
) {
    // `clip` comes before `background` so the white fill takes the rounded top corners.
    // `animateContentSize` comes before `padding` so the whole card, padding included, resizes
    // smoothly as the details appear or disappear.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
            .background(CardWhite)
            .animateContentSize()
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // `pointerInput` is keyed on `expanded`, so the gesture block restarts with the current
        // value after each toggle. Without the key, the lambda would keep the value captured on
        // first composition and the direction checks would stop matching the real state.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .pointerInput(expanded) {
                    // Swipe up to expand, swipe down to collapse
                    detectVerticalDragGestures { _, dragAmount ->
                        if (dragAmount < -24f && !expanded) onToggle()
                        // The 24-pixel threshold applies to each drag event's delta, not to the
                        // total drag. For example, a slow drag arriving as steps of 10 pixels
                        // never toggles, while one step of -30 while collapsed expands the sheet.
                        if (dragAmount > 24f && expanded) onToggle()
                    }
                }
                .clickable(onClick = onToggle),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A 40×4 dp grey pill that serves as the drag handle.
            Box(
                modifier = Modifier
                    .size(40.dp, 4.dp)
                    .clip(CircleShape)
                    .background(Color(0xFFD0D0D0)),
            )
            // The header text sits inside the clickable column, so tapping it also calls
            // `onToggle`.
            Text("Sipariş Detayları", fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 8.dp, bottom = 4.dp))
        }

        // This line sits above the order branch, so an error shows whether or not an order exists.
        ErrorText(error)

        // With no order, only the waiting text appears. The hold button and the swipe hint are
        // skipped whatever `expanded` and `holdLabel` hold.
        if (order == null) {
            Text(
                if (isDistribution) DistributionCopy.waitingActiveSheet()
                else "Aktif sipariş bekleniyor. Düşünce burada görünür.",
                color = TextSecondary, modifier = Modifier.padding(bottom = 12.dp)
            )
        } else {
            AnimatedVisibility(
                visible = expanded,
                enter = expandVertically() + fadeIn(),
                exit = shrinkVertically() + fadeOut(),
            ) {
                // The 360 dp cap plus `verticalScroll` makes long details scroll inside the sheet
                // instead of pushing the card taller.
                Column(
                    modifier = Modifier
                        .heightIn(max = 360.dp)
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    Box(
                        modifier = Modifier
                            .align(Alignment.CenterHorizontally)
                            .border(1.dp, AccentGreen, RoundedCornerShape(20.dp))
                            .padding(horizontal = 12.dp, vertical = 4.dp),
                    ) {
                        Text(
                            order.packageType?.takeIf { it.isNotBlank() } ?: "1 Mağazadan 1 Sipariş",
                            color = AccentGreen,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                    Row(verticalAlignment = Alignment.Top) {
                        Icon(Icons.Outlined.Storefront, contentDescription = null, tint = HeaderDark)
                        Column(modifier = Modifier.padding(start = 8.dp)) {
                            Text("Alış Noktası", color = TextSecondary, fontSize = 12.sp)
                            Text(order.resolvedPickupName(), color = TextPrimary, fontWeight = FontWeight.Bold)
                            Text(order.resolvedPickupAddress(), color = TextSecondary, fontSize = 13.sp)
                            // The phone line is only added when the number is non-blank.
                            order.restaurantPhone?.takeIf { it.isNotBlank() }?.let {
                                Text("Mağaza: $it", fontSize = 12.sp, modifier = Modifier.padding(top = 2.dp))
                            }
                        }
                    }
                    // The caller's content runs in the scrollable column's scope, after the pickup
                    // row. It is therefore subject to the same 360 dp cap and hidden when the
                    // sheet is collapsed.
                    extraContent()
                }
            }

            // The button sits outside `AnimatedVisibility`, so it stays visible while the sheet is
            // collapsed, as long as an order exists.
            if (holdLabel != null) {
                HoldFillButton(
                    label = holdLabel,
                    onConfirmed = onHoldConfirmed,
                    fillColor = AccentGreen,
                    containerColor = HeaderDark,
                    enabled = holdEnabled,
                    onProgress = onHoldProgress,
                )
                // The hint shows only when a hold button exists and the hint has non-blank text.
                if (!holdHint.isNullOrBlank()) {
                    Text(
                        holdHint,
                        color = TextSecondary,
                        fontSize = 12.sp,
                        modifier = Modifier.padding(bottom = 4.dp),
                    )
                }
            }

            // The swipe hint is shown only while collapsed and is centred through the outer
            // column's scope.
            if (!expanded) {
                Text(
                    "Detay için başlığa basın veya yukarı kaydırın",
                    color = TextSecondary,
                    fontSize = 11.sp,
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(bottom = 6.dp),
                )
            }
        }
    }
}
