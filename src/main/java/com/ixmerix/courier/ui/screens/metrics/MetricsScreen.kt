/*
 * Renders a read-only screen of fixed operational metrics: a dark header with a back callback,
 * then a scrolling column of cards. MetricWide draws the full-width cards, and MetricGrid draws
 * half-width cards placed in pairs inside Rows. Every label and value is a hard-coded string, so
 * the screen loads nothing and holds no state.
 */
package com.ixmerix.courier.ui.screens.metrics

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixmerix.courier.ui.components.DarkHeader
import com.ixmerix.courier.ui.components.WhiteCard
import com.ixmerix.courier.ui.theme.accentGreen
import com.ixmerix.courier.ui.theme.appColors
import com.ixmerix.courier.ui.theme.textPrimary
import com.ixmerix.courier.ui.theme.textSecondary

@Composable
fun MetricsScreen(onBack: () -> Unit) {
    // The outer column fills the screen, so the header stays fixed while only the inner column
    // scrolls.
    Column(modifier = Modifier.fillMaxSize().background(appColors().background)) {
        DarkHeader("OPERASYONEL METRİKLER", onBack)
        // Padding is applied after verticalScroll, so it sits inside the scrolled content and
        // moves with the cards.
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            MetricWide("Sabah Slotlarına Uyum", "%100")
            // Passing accentGreen overrides the default textPrimary color for the value text only.
            MetricWide("Saatlik Sipariş Oranı", "%91.04", accentGreen)
            MetricWide("Mağaza Bekleme Süresi (dk)", "3.1 dk")
            // Each card gets weight(1f), so the two cards split the row width equally after the
            // 10.dp gap.
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                MetricGrid("Kayıtlı Saatlere Uyum Oranı", "%87", Modifier.weight(1f))
                MetricGrid("Müşteri Şikayet Oranı", "%0", Modifier.weight(1f), accentGreen)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                MetricGrid("Statülere Uyum Oranı", "%100", Modifier.weight(1f), accentGreen)
                MetricGrid("Canlı Desteğe Hatalı Bağlanma", "%0.12", Modifier.weight(1f), accentGreen)
            }
            WhiteCard {}
        }
    }
}

@Composable
private fun MetricWide(title: String, value: String, color: androidx.compose.ui.graphics.Color = textPrimary) {
    WhiteCard {
        Row(verticalAlignment = Alignment.Top) {
            // weight(1f) gives the title all the width left after the icon, so long titles wrap
            // instead of pushing the icon out.
            Text(title, color = textSecondary, modifier = Modifier.weight(1f))
            // With contentDescription null, accessibility services treat the icon as decorative.
            Icon(Icons.Outlined.Info, contentDescription = null, tint = textSecondary)
        }
        Text(value, fontWeight = FontWeight.Bold, fontSize = 22.sp, color = color, modifier = Modifier.padding(top = 6.dp))
    }
}

@Composable
private fun MetricGrid(
    title: String,
    value: String,
    modifier: Modifier,
    color: androidx.compose.ui.graphics.Color = textPrimary
) {
    WhiteCard(modifier = modifier) {
        Text(title, color = textSecondary, fontSize = 12.sp)
        Text(value, fontWeight = FontWeight.Bold, fontSize = 22.sp, color = color, modifier = Modifier.padding(top = 8.dp))
        // This comparison line is the same fixed text on every grid card, whatever the value.
        Text("Önceki Hafta %0", fontSize = 11.sp, color = textSecondary, modifier = Modifier.padding(top = 8.dp))
    }
}
