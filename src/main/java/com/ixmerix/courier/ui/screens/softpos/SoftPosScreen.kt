/*
 * Shows the soft POS collection screen for one order. It reads the tenant policy from the app
 * container, builds a per-order view model and renders that model's state as a read-only amount
 * card. While the state reports it is waiting for a card, NFC foreground dispatch is on, and a tag
 * read calls confirmTap, the same call the manual button makes. Once the state reports success,
 * the button is replaced by a confirmation and an exit through onDone.
 */
package com.ixmerix.courier.ui.screens.softpos

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixmerix.courier.IxmerixApp
import com.ixmerix.courier.core.money
import com.ixmerix.courier.nfc.SoftPosNfcController
import com.ixmerix.courier.ui.components.DarkHeader
import com.ixmerix.courier.ui.components.ErrorText
import com.ixmerix.courier.ui.components.PillButton
import com.ixmerix.courier.ui.components.WhiteCard
import com.ixmerix.courier.ui.theme.accentGreen
import com.ixmerix.courier.ui.theme.appColors
import com.ixmerix.courier.ui.theme.headerDark
import com.ixmerix.courier.ui.theme.textSecondary

@Composable
fun SoftPosScreen(orderId: String, onDone: () -> Unit) {
    // The cast throws unless the screen is hosted directly in an Activity, which the NFC
    // controller needs.
    val activity = LocalContext.current as Activity
    // The application object must be IxmerixApp to reach its container.
    val app = activity.applicationContext as IxmerixApp
    val policy by app.container.settingsStore.tenantPolicy.collectAsStateWithLifecycle()
    // Keyed on policy.softPos, so onDone runs once when the flag is or becomes false rather than
    // on every recomposition; the early return below only hides the content.
    LaunchedEffect(policy.softPos) { if (!policy.softPos) onDone() }
    // viewModel caches the instance per owner, so the factory's orderId is used only when the
    // model is first created for that owner.
    val vm: SoftPosViewModel = viewModel(factory = SoftPosViewModel.factory(orderId, app.container))
    val state by vm.state.collectAsStateWithLifecycle()
    // remember keeps one controller across recompositions, so enable and disable act on the same
    // instance.
    val nfc = remember { SoftPosNfcController(activity) }

    // Tenant politikası SoftPos'a izin vermiyorsa ekranı gösterme.
    if (!policy.softPos) return

    // NFC foreground dispatch — yalnızca kart beklenirken aktif; çıkışta bırakılır.
    DisposableEffect(state.waitingNfc) {
        if (state.waitingNfc) nfc.enableForeground(onTag = { vm.confirmTap() })
        // Runs whenever waitingNfc changes or the screen leaves, so dispatch stops as soon as
        // waiting ends; it also runs when waitingNfc was false and nothing was enabled.
        onDispose { nfc.disableForeground() }
    }

    Column(Modifier.fillMaxSize().background(appColors().background)) {
        DarkHeader("SOFTPOS", onDone)
        Column(
            Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text("Tutar ixmerix tarafından girilmez. Müşteri kartını telefonun arkasına dokundurur.",
                color = textSecondary, textAlign = TextAlign.Center)

            if (state.loading) CircularProgressIndicator(color = accentGreen)
            ErrorText(state.error)

            // Tutar yalnızca gösterilir: net tahsilat ile restoran ve şirket payları.
            WhiteCard {
                Text("Net tahsilat", color = textSecondary)
                // Falls back to the order's figure while no session exists yet, for example before
                // the session loads.
                Text(money(state.session?.netCollection ?: state.order?.netCollection),
                    color = accentGreen, fontSize = 32.sp, fontWeight = FontWeight.Bold)
                // The shares have no order fallback, so they show money(null) until a session is
                // present.
                Text("Restoran payı ${money(state.session?.restaurantShare)}")
                Text("Teslimat / şirket payı ${money(state.session?.companyShare)}")
            }

            if (state.succeeded) {
                Text("Tahsilat tamam, haklar otomatik bölündü.", color = accentGreen, fontWeight = FontWeight.Bold)
                PillButton("Tamam", onDone, color = headerDark)
            } else {
                // Mock: gerçek NFC etiketi yokken de akışı yürütmek için.
                PillButton("Kart okundu (mock NFC)", vm::confirmTap, color = headerDark)
            }
        }
    }
}
