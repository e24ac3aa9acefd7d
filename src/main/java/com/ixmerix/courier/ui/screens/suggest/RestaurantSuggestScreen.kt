/*
 * Shows a scrollable form for suggesting a restaurant and sends it through the app container's
 * courier repository. Field values, the result message and a sending flag live in remembered
 * Compose state, so edits and results recompose the screen. The button starts one request at a
 * time in a coroutine. On success the fields are cleared and a message is shown; on failure the
 * inputs stay and the error text is shown.
 */
package com.ixmerix.courier.ui.screens.suggest

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.ixmerix.courier.IxmerixApp
import com.ixmerix.courier.core.AppResult
import com.ixmerix.courier.ui.components.DarkHeader
import com.ixmerix.courier.ui.components.FormField
import com.ixmerix.courier.ui.components.PillButton
import com.ixmerix.courier.ui.theme.DsSpace
import com.ixmerix.courier.ui.theme.DsType
import com.ixmerix.courier.ui.theme.appColors
import kotlinx.coroutines.launch

@Composable
fun RestaurantSuggestScreen(onBack: () -> Unit) {
    // The `as` cast throws a ClassCastException if the application context is not an IxmerixApp.
    val app = LocalContext.current.applicationContext as IxmerixApp
    val colors = appColors()
    val scope = rememberCoroutineScope()
    var name by remember { mutableStateOf("") }
    var address by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var notes by remember { mutableStateOf("") }
    // A null value hides the message line entirely.
    var msg by remember { mutableStateOf<String?>(null) }
    // Only picks the message colour: accent after success, danger after an error.
    var ok by remember { mutableStateOf(false) }
    // Set before a request starts and cleared when it finishes; it both guards against repeat taps
    // and switches the button label.
    var sending by remember { mutableStateOf(false) }

    Column(modifier = Modifier.fillMaxSize().background(colors.background)) {
        DarkHeader("RESTORAN ÖNERİ FORMU", onBack)
        Column(modifier = Modifier.verticalScroll(rememberScrollState()).padding(DsSpace.screen)) {
            Text(
                "Öneriniz bağlı olduğunuz ixmerix şirketinin paneline anında düşer.",
                style = DsType.caption,
                color = colors.textSecondary,
                modifier = Modifier.padding(bottom = DsSpace.gap),
            )
            FormField(label = "Restoran adı *", value = name, onValueChange = { name = it }, placeholder = "Restoran adı")
            FormField(label = "Adres *", value = address, onValueChange = { address = it }, placeholder = "Adres", singleLine = false)
            FormField(label = "Telefon (opsiyonel)", value = phone, onValueChange = { phone = it }, placeholder = "0 (___) ___ ____")
            FormField(label = "Not", value = notes, onValueChange = { notes = it }, placeholder = "Opsiyonel not", singleLine = false)
            // Shown below the fields only after a submit has produced a result.
            msg?.let {
                Text(it, color = if (ok) colors.accent else colors.danger, style = DsType.bodyRegular, modifier = Modifier.padding(bottom = DsSpace.tight))
            }
            PillButton(
                if (sending) "Gönderiliyor…" else "Gönder",
                {
                    // Taps while a request is in flight return at once, so only one submission
                    // runs at a time.
                    if (sending) return@PillButton
                    sending = true
                    // Clears the last result so an old success or error is not shown during the
                    // new request.
                    msg = null
                    // The scope comes from rememberCoroutineScope, so the request is cancelled if
                    // the screen leaves composition.
                    scope.launch {
                        // Values are trimmed first. Optional fields that end up blank are sent as
                        // null, so "  " becomes null, while name and address are sent as trimmed
                        // strings.
                        when (val res = app.container.courierRepository.submitRestaurantSuggestion(
                            name.trim(),
                            address.trim(),
                            phone.trim().ifBlank { null },
                            notes.trim().ifBlank { null },
                        )) {
                            is AppResult.Ok -> {
                                ok = true
                                // Uses the server's message when one is given, otherwise a fixed
                                // fallback.
                                msg = res.value.message ?: "Gönderildi."
                                // Inputs are reset only on success, so after an error the user can
                                // retry without retyping.
                                name = ""
                                address = ""
                                phone = ""
                                notes = ""
                            }
                            is AppResult.Err -> {
                                ok = false
                                msg = res.message
                            }
                        }
                        // Reached after either branch and re-enables the button.
                        sending = false
                    }
                },
                Modifier.fillMaxWidth(),
                colors.header,
            )
        }
    }
}
