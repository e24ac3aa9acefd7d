/*
 * Renders the earnings tab. EarningsScreen gets a view model from the app container, collects its
 * state and the tenant policy as lifecycle-aware values, and picks either a delivery-summary
 * layout or a campaign layout from that policy. The campaign layout draws each entry with
 * CampaignRow. MetricGrid lays out title, value and icon triples two to a row, and formatMinutes
 * turns a minute count into hour and minute text; EarningsScreen calls neither of them.
 */
package com.ixmerix.courier.ui.screens.earnings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixmerix.courier.IxmerixApp
import com.ixmerix.courier.ui.components.DarkHeader
import com.ixmerix.courier.ui.components.ErrorText
import com.ixmerix.courier.ui.components.WhiteCard
import com.ixmerix.courier.ui.theme.accentGreen
import com.ixmerix.courier.ui.theme.appColors
import com.ixmerix.courier.ui.theme.textSecondary

@Composable
fun EarningsScreen() {
    // The application object must be IxmerixApp, or this cast throws.
    val container = (LocalContext.current.applicationContext as IxmerixApp).container
    // The factory hands the container to the view model. viewModel returns the same instance on
    // each recomposition for the current owner, so loading is not restarted by redraws.
    val vm: EarningsViewModel = viewModel(factory = EarningsViewModel.factory(container))
    // Collection pauses while the lifecycle is below STARTED, and each new state value recomposes
    // the screen.
    val state by vm.state.collectAsStateWithLifecycle()
    // The policy is read as a flow, so a policy change can switch the layout mode while the screen
    // is open.
    val policy by container.settingsStore.tenantPolicy.collectAsStateWithLifecycle()
    // Kargo/evrak ve dağıtım kiracılarında günlük, diğerlerinde haftalık toplam gösterilir.
    val parcelMode = policy.isParcelOrDocument() || policy.isDistribution()

    // data is null until the view model provides it, so every read below falls back to 0, 0.0 or
    // an empty list.
    val data = state.data
    // The Elvis operator sits inside each branch. For example, in parcel mode with todayEarnings
    // null, the total is 0.0 and shows as "0.00 TL".
    val periodTotal = if (parcelMode) data?.todayEarnings ?: 0.0 else data?.weekEarnings ?: 0.0

    // Yalnızca aktif ve adı dolu kampanyalar listelenir; kampanya yoksa boş durum gösterilir.
    val activeCampaigns = (data?.campaigns ?: emptyList()).filter {
        // Comparing with != false keeps campaigns whose active flag is null; only an explicit
        // false removes one. For example, active = null with name "Yaz" is kept.
        it.active != false && !it.name.isNullOrBlank()
    }
    Column(
        modifier = Modifier.fillMaxSize().background(appColors().background),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
    ) {
        DarkHeader(title = if (parcelMode) "PERFORMANS" else "KAMPANYALAR")
        // The error line is placed above the list, so it stays visible while the list scrolls.
        ErrorText(state.error)

        LazyColumn(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item {
                WhiteCard {
                    Text("Toplam Kazanç", color = textSecondary, fontSize = 13.sp)
                    // String.format uses the default locale, so under a Turkish locale 1234.5 is
                    // shown as "1234,50 TL".
                    Text("%.2f TL".format(periodTotal), fontWeight = FontWeight.Bold, fontSize = 24.sp)
                }
            }
            if (parcelMode) {
                item { Text("Teslimat Özeti", fontWeight = FontWeight.SemiBold, fontSize = 18.sp) }
                item {
                    WhiteCard {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Filled.LocalShipping, null, tint = accentGreen)
                            Column(modifier = Modifier.padding(start = 10.dp)) {
                                Text("Partner kargo teslimatı", fontWeight = FontWeight.SemiBold)
                                Text(
                                    "${data?.ongoingDeliveries ?: 0} aktif · ${data?.successfulDeliveries ?: 0} başarılı teslimat",
                                    color = textSecondary,
                                    fontSize = 13.sp,
                                )
                            }
                        }
                    }
                }
            } else {
                item { Text("Kampanyalar ve Hedefler", fontWeight = FontWeight.SemiBold, fontSize = 18.sp) }
                // When no campaigns are shown, the card still reports today's earnings and a
                // separate card reports the week's. This non-parcel mode therefore shows both
                // figures, while the header total shows only the weekly one.
                if (activeCampaigns.isEmpty()) {
                    item {
                        WhiteCard {
                            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                Text("Aktif kampanya yok", fontWeight = FontWeight.SemiBold)
                                Text("Yöneticin yeni bir kampanya açtığında burada görünecek.", color = textSecondary, fontSize = 13.sp)
                                Text(
                                    "Bugün: %.2f TL".format(data?.todayEarnings ?: 0.0),
                                    color = textSecondary,
                                    fontSize = 13.sp,
                                )
                            }
                        }
                    }
                    item { Text("Haftalık Gelir Özeti", fontWeight = FontWeight.SemiBold) }
                    item {
                        WhiteCard {
                            Text(
                                "Bu hafta: %.2f TL".format(data?.weekEarnings ?: 0.0),
                                fontWeight = FontWeight.Bold,
                            )
                        }
                    }
                } else {
                    // forEach runs inside the LazyColumn builder and adds one item per campaign.
                    // No key is given, so items are identified by position.
                    activeCampaigns.forEach { campaign ->
                        val subtitle = campaign.notes?.takeIf { it.isNotBlank() }
                            ?: listOfNotNull(
                                campaign.target?.takeIf { it > 0 }?.let { "Hedef ${it.toInt()}" },
                                campaign.bonus?.takeIf { it > 0 }?.let { "${it.toInt()} TL" },
                            ).joinToString(" · ").ifBlank { "Aktif kampanya" }
                        // The subtitle uses notes when they are not blank. Otherwise it joins
                        // target and bonus, keeping only values above zero, and toInt truncates
                        // them: target 10.0 and bonus 50.7 give "Hedef 10 · 50 TL". If both are
                        // missing or not positive, the join yields "" and the text becomes "Aktif
                        // kampanya".
                        item { CampaignRow(Icons.Filled.EmojiEvents, Color(0xFFFFF9C4), campaign.name ?: "Kampanya", subtitle) }
                    }
                }
            }
        }
    }
}

/**
 * Integer division splits the minutes. For example, 125 gives h = 2 and m = 5, shown as "2s 5dk",
 * and 45 gives "45 dk" because no hour part is shown.
 */
internal fun formatMinutes(mins: Int): String {
    val h = mins / 60
    val m = mins % 60
    return if (h > 0) "${h}s ${m}dk" else "$m dk"
}

// Metrikleri iki sütunlu ızgarada gösterir; tek kalan öğenin yanı boş kutuyla doldurulur.
@Composable
internal fun MetricGrid(items: List<Triple<String, String, ImageVector>>) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // chunked(2) groups five items into rows of 2, 2 and 1; an empty list draws no rows.
        items.chunked(2).forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Each Triple is destructured as title, value and icon. Both cells take weight 1,
                // so they share the row width equally.
                row.forEach { (title, value, icon) ->
                    WhiteCard(modifier = Modifier.weight(1f)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Box(
                                modifier = Modifier.size(36.dp).clip(CircleShape).background(Color(0xFFE8F5E9)),
                                contentAlignment = Alignment.Center,
                            ) {
                                Icon(icon, null, modifier = Modifier.size(20.dp), tint = accentGreen)
                            }
                            Column(modifier = Modifier.padding(start = 10.dp)) {
                                Text(title, color = textSecondary, fontSize = 11.sp)
                                Text(value, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                }
                if (row.size == 1) {
                    // The empty weighted box takes the second half of the row, so a lone last card
                    // keeps the same width as the cards above it.
                    Box(Modifier.weight(1f))
                }
            }
        }
    }
}

@Composable
private fun CampaignRow(icon: ImageVector, bg: Color, title: String, subtitle: String) {
    WhiteCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The circle is filled with the caller's bg colour behind a fixed dark icon tint, so
            // the caller picks only the background.
            Box(
                modifier = Modifier.size(44.dp).clip(CircleShape).background(bg),
                contentAlignment = Alignment.Center,
            ) {
                Icon(icon, null, tint = Color(0xFF333333))
            }
            Column(modifier = Modifier.padding(start = 12.dp)) {
                Text(title, fontWeight = FontWeight.Bold)
                Text(subtitle, color = textSecondary, fontSize = 13.sp)
            }
        }
    }
}
