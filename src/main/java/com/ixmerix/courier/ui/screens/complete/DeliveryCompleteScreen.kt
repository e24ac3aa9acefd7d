/*
 * Shows the summary after a delivery. The order is loaded by id through the app container's order
 * repository, and the pickup point, delivery address and fee are then placed in a card. Until the
 * load finishes, or if it fails, order stays null, so the name and address fields show "-" or
 * blank text and money receives null. The only action is the button, which hands control back to
 * the caller through onDone.
 */
package com.ixmerix.courier.ui.screens.complete

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixmerix.courier.IxmerixApp
import com.ixmerix.courier.core.AppResult
import com.ixmerix.courier.core.money
import com.ixmerix.courier.data.remote.dto.OrderDto
import com.ixmerix.courier.ui.components.DarkHeader
import com.ixmerix.courier.ui.components.PillButton
import com.ixmerix.courier.ui.components.WhiteCard
import com.ixmerix.courier.ui.theme.accentGreen
import com.ixmerix.courier.ui.theme.appColors
import com.ixmerix.courier.ui.theme.textSecondary

/** Teslim edilen siparişin özeti ve ana sayfaya dönüş. */
@Composable
fun DeliveryCompleteScreen(orderId: String, onDone: () -> Unit) {
    // The application context is cast to IxmerixApp to reach its container. The cast throws if the
    // application is of any other class.
    val app = LocalContext.current.applicationContext as IxmerixApp
    // The state starts as null and is reloaded whenever orderId changes. An Err result fails the
    // as? cast and leaves the value null, so a failed load looks the same as one still in
    // progress, and the load is not retried.
    val order by produceState<OrderDto?>(null, orderId) {
        value = (app.container.orderRepository.get(orderId) as? AppResult.Ok)?.value
    }

    Column(Modifier.fillMaxSize().background(appColors().background)) {
        DarkHeader("TESLİMAT TAMAMLANDI")
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Text("Sipariş teslim edildi.", color = accentGreen, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            WhiteCard {
                Text("Alış Noktası", color = textSecondary, fontSize = 12.sp)
                Text(order?.resolvedPickupName() ?: "-", fontWeight = FontWeight.Bold)
                Text(order?.resolvedPickupAddress() ?: "", color = textSecondary, fontSize = 13.sp)
                Text("Teslimat Adresi", color = textSecondary, fontSize = 12.sp, modifier = Modifier.padding(top = 12.dp))
                Text(order?.deliveryAddress ?: "-", fontWeight = FontWeight.Bold)
                Text("Kazanç", color = textSecondary, fontSize = 12.sp, modifier = Modifier.padding(top = 12.dp))
                // This is money(order?.deliveryFee), so before the order arrives, money is called
                // with null.
                Text(money(order?.deliveryFee), color = accentGreen, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            }
            PillButton("Ana Sayfaya Dön", onDone)
        }
    }
}
