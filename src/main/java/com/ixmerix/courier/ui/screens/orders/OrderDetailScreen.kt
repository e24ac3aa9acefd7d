/*
 * Renders the detail view of one order, whose data comes from a TrackingViewModel built for the
 * given orderId from the application's container. The view model's state is collected with
 * lifecycle awareness, and each new emission recomposes the screen from state.order. The order's
 * delivery fee is split into two shown parts, and its pickup and delivery data fill a location
 * card. Navigation is left to the caller: onBack goes to the header and onEarnings to the earnings
 * link.
 */
package com.ixmerix.courier.ui.screens.orders

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Place
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixmerix.courier.IxmerixApp
import com.ixmerix.courier.core.money
import com.ixmerix.courier.ui.components.DarkHeader
import com.ixmerix.courier.ui.components.WhiteCard
import com.ixmerix.courier.ui.screens.tracking.TrackingViewModel
import com.ixmerix.courier.ui.theme.AccentGreen
import com.ixmerix.courier.ui.theme.HeaderDark
import com.ixmerix.courier.ui.theme.TextPrimary
import com.ixmerix.courier.ui.theme.TextSecondary
import com.ixmerix.courier.ui.theme.appColors

@Composable
fun OrderDetailScreen(orderId: String, onBack: () -> Unit, onEarnings: () -> Unit) {
    // Throws ClassCastException if the application class is not IxmerixApp.
    val app = LocalContext.current.applicationContext as IxmerixApp
    // viewModel() returns any instance already held by the current ViewModelStoreOwner, so the
    // factory, and with it orderId, is used only when that instance is first created.
    val vm: TrackingViewModel = viewModel(factory = TrackingViewModel.factory(orderId, app.container))
    // Collection runs only while the lifecycle is at least STARTED, and each emitted state
    // triggers recomposition.
    val state by vm.state.collectAsStateWithLifecycle()
    // The order can be null, so every read below is null-safe and has a fallback.
    val order = state.order
    val km = 3.83
    // The delivery fee is split into a 70% opening part and the remaining distance part.
    val opening = (order?.deliveryFee ?: 0.0) * 0.7
    // Distance is the fee minus the opening part. For a fee of 100.0 this gives opening 70.0 and
    // distance 30.0, and a null order gives 0.0 for both.
    val distance = (order?.deliveryFee ?: 0.0) - opening

    // Only the inner column scrolls, so DarkHeader stays fixed at the top.
    Column(Modifier.fillMaxSize().background(appColors().background)) {
        DarkHeader("SİPARİŞ DETAY", onBack)
        Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // An ISO-style timestamp such as YYYY-MM-DDTHH:MM:SS becomes YYYY-MM-DD HH:MM: the
                // T turns into a space and the text is cut to 16 characters. A missing timestamp
                // shows "-".
                Text(order?.createdAt?.replace('T', ' ')?.take(16) ?: "-", fontWeight = FontWeight.Bold)
                Text("23:30 - 00:00", color = TextSecondary)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                WhiteCard(Modifier.weight(1f)) { Text("24", fontSize = 22.sp, fontWeight = FontWeight.Bold); Text("Siparişler", fontSize = 12.sp) }
                WhiteCard(Modifier.weight(1f)) { Text("Toplam Km", color = TextSecondary, fontSize = 12.sp); Text("$km km", fontSize = 22.sp, fontWeight = FontWeight.Bold) }
            }
            WhiteCard {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) { Text("Açılış"); Text(money(opening)) }
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) { Text("Mesafe"); Text(money(distance)) }
                HorizontalDivider(Modifier.padding(vertical = 8.dp))
                // Unlike the split rows, the total passes the nullable fee to money directly, with
                // no 0.0 default.
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) { Text("Toplam Kazanç", fontWeight = FontWeight.Bold); Text(money(order?.deliveryFee), color = AccentGreen, fontWeight = FontWeight.Bold) }
                Text("Günlük kampanyaları Kazançlarım sayfasından takip edebilirsiniz.", color = TextSecondary, fontSize = 12.sp, modifier = Modifier.padding(top = 8.dp))
                // Only this underlined text is clickable, and tapping it simply calls onEarnings.
                Text("Kazançlarım", color = HeaderDark, textDecoration = TextDecoration.Underline, modifier = Modifier.padding(top = 2.dp).clickable { onEarnings() })
            }
            WhiteCard {
                // The external order id is preferred, then the first eight characters of the
                // internal id. If both are missing, only "#" is shown.
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) { Text("Teslimat", fontWeight = FontWeight.Bold); Text("#${order?.externalOrderId ?: order?.id?.take(8) ?: ""}", fontWeight = FontWeight.Bold) }
                HorizontalDivider(Modifier.padding(vertical = 8.dp))
                Row {
                    Icon(Icons.Outlined.Place, null, tint = HeaderDark)
                    Column(Modifier.padding(start = 8.dp).weight(1f)) {
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) { Text("Alış Noktası", fontWeight = FontWeight.Bold); Text("1.63 km", color = TextSecondary) }
                        // Both pickup lines come from methods on the order and fall back to fixed
                        // text when the order is null.
                        Text(order?.resolvedPickupName() ?: "Alış", fontWeight = FontWeight.Bold, color = TextPrimary)
                        Text(order?.resolvedPickupAddress() ?: "Adres bilgisi yok", color = TextSecondary, fontSize = 13.sp)
                    }
                }
                Row(Modifier.padding(top = 16.dp)) {
                    Icon(Icons.Outlined.Place, null, tint = AccentGreen)
                    Column(Modifier.padding(start = 8.dp).weight(1f)) {
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) { Text("Teslimat Noktası", fontWeight = FontWeight.Bold); Text("2.19 km", color = TextSecondary) }
                        // A missing delivery address renders as empty text rather than a fallback
                        // label.
                        Text(order?.deliveryAddress ?: "")
                    }
                }
            }
        }
    }
}
