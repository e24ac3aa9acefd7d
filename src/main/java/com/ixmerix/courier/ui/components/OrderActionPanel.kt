/*
 * Fills the order sheet for the courier's current order. It picks the target point from the
 * order's status, asks Geo whether the courier is within range of it, and passes the
 * hold-to-confirm step, the range hint and the extra rows to OrderDetailsSheet. The hold button's
 * label and the status it advances to both come from the current status. A null order or location
 * is passed on as null values rather than rejected here, so whether the step is enabled depends on
 * Geo.within with those values.
 */
package com.ixmerix.courier.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Call
import androidx.compose.material.icons.outlined.CreditCard
import androidx.compose.material.icons.outlined.Navigation
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.ixmerix.courier.core.goingToPickup
import com.ixmerix.courier.core.nextCourierStatus
import com.ixmerix.courier.core.nextStatusLabel
import com.ixmerix.courier.data.remote.dto.OrderDto
import com.ixmerix.courier.location.Geo
import com.ixmerix.courier.ui.theme.DsRadius
import com.ixmerix.courier.ui.theme.DsType
import com.ixmerix.courier.ui.theme.appColors

/**
 * The order sheet under the map: details, the hold-to-confirm step button and the call / navigate /
 * SoftPOS actions. The step can be confirmed only within [Geo.ACTION_RADIUS_M] of the current
 * target (the pickup point on the pickup leg, the delivery point after it).
 */
@Composable
fun OrderActionPanel(
    order: OrderDto?,
    myLocation: Pair<Double, Double>?,
    expanded: Boolean,
    onToggle: () -> Unit,
    error: String?,
    onAdvance: (next: String) -> Unit,
    onCall: () -> Unit,
    onNavigate: () -> Unit,
    onHold: (Float) -> Unit,
    onSoftPos: (() -> Unit)?,
    poolMode: Boolean,
) {
    val c = appColors()
    val status = order?.status
    // status can be null when there is no order; goingToPickup decides the leg from it as given.
    val pickup = goingToPickup(status)
    // Orders that skip pickup or start at a hub are picked up at the restaurant coordinates.
    val skipPickup = order?.skipPickup == true || order?.hubOrigin == true
    // Elvis binds inside the last branch. After pickup, the target is the delivery point. On the
    // pickup leg of a skip or hub order, it is the restaurant. Otherwise it is pickupLat, and only
    // when that is null does restaurantLat apply. For example, pickupLat null with restaurantLat
    // 41.0 gives 41.0. Latitude and longitude are each chosen on their own.
    val targetLat = if (!pickup) order?.deliveryLat else if (skipPickup) order?.restaurantLat else order?.pickupLat ?: order?.restaurantLat
    val targetLng = if (!pickup) order?.deliveryLng else if (skipPickup) order?.restaurantLng else order?.pickupLng ?: order?.restaurantLng
    // This single check both enables the hold button and decides whether the distance hint is
    // shown.
    val inRange = Geo.within(myLocation, targetLat, targetLng)
    OrderDetailsSheet(
        order = order,
        expanded = expanded,
        onToggle = onToggle,
        error = error,
        holdLabel = nextStatusLabel(status),
        onHoldConfirmed = { nextCourierStatus(status)?.let(onAdvance) },
        onHoldProgress = onHold,
        holdEnabled = inRange,
        holdHint = if (inRange) null else "Onaylamak için hedefe ${Geo.ACTION_RADIUS_M.toInt()} m yaklaşın",
        isDistribution = poolMode,
    ) {
        // The sheet shows extraContent only with an order present.
        if (order != null) {
            // The badge appears only when formatKmEta returns non-empty text for the measured
            // distance.
            val eta = Geo.formatKmEta(Geo.meters(myLocation, targetLat, targetLng))
            if (eta.isNotEmpty()) {
                Box(
                    Modifier
                        .background(c.valuePill, RoundedCornerShape(DsRadius.badge))
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                ) {
                    Text(eta, style = DsType.caption, color = c.textPrimary)
                }
            }
            // The delivery point block is shown only after pickup, when the delivery point is the
            // target. A missing customer name falls back to a fixed label.
            if (!pickup) {
                Column {
                    Text("Teslimat Noktası", style = DsType.meta, color = c.textSecondary)
                    Text(order.customerName ?: "Müşteri", style = DsType.body, color = c.textPrimary)
                    order.deliveryAddress?.let { Text(it, style = DsType.caption, color = c.textSecondary) }
                }
            }
            // Null items are treated as an empty list and items without a name are dropped before
            // hasDrink checks them against the notes.
            if (Geo.hasDrink(order.notes, order.items.orEmpty().mapNotNull { it.name })) {
                Text("Siparişte içecek var, unutmayın.", style = DsType.caption, color = c.danger)
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                ActionButton("Ara", Icons.Outlined.Call, onCall, Modifier.weight(1f))
                ActionButton("Yol Tarifi", Icons.Outlined.Navigation, onNavigate, Modifier.weight(1f))
                // The SoftPOS button exists only when a callback is given, and the equal weights
                // split the row between two or three buttons.
                if (onSoftPos != null) ActionButton("SoftPOS", Icons.Outlined.CreditCard, onSoftPos, Modifier.weight(1f))
            }
        }
    }
}

/**
 * maxLines = 1 keeps each label on one line inside these narrow, weight-shared buttons. The icon
 * has no content description because the text beside it already names the action.
 */
@Composable
private fun ActionButton(text: String, icon: ImageVector, onClick: () -> Unit, modifier: Modifier) {
    OutlinedButton(onClick = onClick, modifier = modifier, shape = RoundedCornerShape(DsRadius.pill)) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(16.dp))
        Text(text, style = DsType.caption, modifier = Modifier.padding(start = 4.dp), maxLines = 1)
    }
}
