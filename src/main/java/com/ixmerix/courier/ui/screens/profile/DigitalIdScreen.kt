/*
 * Shows the courier's digital ID card: a QR code, the name and company, then labelled rows for
 * registration number, plate, phone and status. The card first draws from the repository's cached
 * profile. On first composition it probes for the best host on the IO dispatcher and then fetches
 * a fresh profile, which replaces the state only when the fetch succeeds. IdRow draws each label
 * and value pair the same way.
 */
package com.ixmerix.courier.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.ixmerix.courier.IxmerixApp
import com.ixmerix.courier.core.AppResult
import com.ixmerix.courier.data.remote.ConnectionProbe
import com.ixmerix.courier.data.remote.dto.CourierMeDto
import com.ixmerix.courier.ui.components.CourierQrImage
import com.ixmerix.courier.ui.components.DarkHeader
import com.ixmerix.courier.ui.theme.DsRadius
import com.ixmerix.courier.ui.theme.DsType
import com.ixmerix.courier.ui.theme.appColors

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun DigitalIdScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // The cast throws if the application class is not IxmerixApp.
    val app = context.applicationContext as IxmerixApp
    val c = appColors()
    // Seeding from the cache lets the card fill in at once. remember keeps the value across
    // recompositions, and only a successful fetch below overwrites it; it may still be null if
    // nothing is cached.
    var me by remember { mutableStateOf<CourierMeDto?>(app.container.courierRepository.cachedMe()) }
    // The Unit key runs this effect once each time the screen enters composition, and leaving the
    // screen cancels it.
    LaunchedEffect(Unit) {
        // Pick the best reachable host before refreshing the profile; failures are ignored.
        withContext(Dispatchers.IO) {
            runCatching { ConnectionProbe.syncBestHost(context, app.container.settingsStore) }
        }
        // On Err the cached profile, or null, stays on screen and no error is shown.
        when (val r = app.container.courierRepository.me()) {
            is AppResult.Ok -> me = r.value
            is AppResult.Err -> Unit
        }
    }
    // A single read of the delegated state gives one snapshot for the rest of this pass and lets
    // the null checks below smart-cast.
    val dto = me
    // Takes the first non-blank of sicilNo and employeeNo, else the first 8 characters of id
    // uppercased. For example, blank sicilNo, null employeeNo and id "a1b2c3d4e5" give "A1B2C3D4".
    // With no profile the result is "".
    val sicil = dto?.sicilNo?.takeIf { it.isNotBlank() }
        ?: dto?.employeeNo?.takeIf { it.isNotBlank() }
        ?: dto?.id?.take(8)?.uppercase()
        ?: ""
    // A null value or a whitespace-only one both end up as the dash placeholder.
    val plate = dto?.vehiclePlate?.trim().orEmpty().ifBlank { "—" }
    val phone = dto?.phone?.trim().orEmpty().ifBlank { "—" }
    val company = dto?.companyName?.trim().orEmpty().ifBlank { "—" }
    // An unnamed or missing profile shows the app name instead of a dash.
    val name = dto?.fullName?.trim().orEmpty().ifBlank { "Ixmerix" }

    Column(Modifier.fillMaxSize().background(c.background)) {
        DarkHeader("DİJİTAL KİMLİK KARTI", onBack)
        Column(
            modifier = Modifier.fillMaxSize().padding(20.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(DsRadius.card))
                    .background(c.surface)
                    .border(1.dp, c.divider, RoundedCornerShape(DsRadius.card))
                    .padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                CourierQrImage(courier = me, size = 180.dp)
                Spacer(Modifier.height(20.dp))
                Text(name, style = DsType.title, color = c.textPrimary)
                Text(company, style = DsType.bodyRegular, color = c.textSecondary, modifier = Modifier.padding(top = 4.dp))
                Spacer(Modifier.height(18.dp))
                // The dash covers the empty result from the fallback chain when no profile is
                // loaded.
                IdRow("Sicil No", sicil.ifBlank { "—" })
                IdRow("Plaka", plate)
                IdRow("Telefon", phone)
                // Status is uppercased without a blank check, so only a null status shows the
                // dash.
                IdRow("Durum", dto?.status?.uppercase() ?: "—")
            }
        }
    }
}

@Composable
private fun IdRow(label: String, value: String) {
    val c = appColors()
    Column(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        Text(label, style = DsType.caption, color = c.textSecondary)
        Text(value, style = DsType.body.copy(fontWeight = FontWeight.SemiBold), color = c.textPrimary)
    }
}
