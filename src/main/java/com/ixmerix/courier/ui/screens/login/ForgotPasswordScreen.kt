/*
 * Screen that asks for a password-reset link for a phone number. The phone, loading, error and
 * info values live in remembered Compose state. Each edit reformats the phone and clears both
 * messages. Pressing the button checks the normalized number, sends it to the auth repository from
 * a composition-scoped coroutine, and shows the reply as either green info text or an error. While
 * the request runs, the flag disables the button and shows a spinner, and the back link only calls
 * onBack.
 */
package com.ixmerix.courier.ui.screens.login

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixmerix.courier.IxmerixApp
import com.ixmerix.courier.core.AppResult
import com.ixmerix.courier.ui.components.DarkHeader
import com.ixmerix.courier.ui.components.ErrorText
import com.ixmerix.courier.ui.components.WhiteCard
import com.ixmerix.courier.ui.theme.appColors
import com.ixmerix.courier.ui.theme.headerDark
import com.ixmerix.courier.ui.theme.textSecondary
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Stateless apart from its own remembered values; navigation away is left entirely to the caller
 * through onBack.
 */
@Composable
fun ForgotPasswordScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // The cast throws ClassCastException if the application object is not an IxmerixApp, so the
    // screen depends on that application class being installed.
    val app = context.applicationContext as IxmerixApp
    // Requests launched from this scope are tied to this composable's time in the composition.
    val scope = rememberCoroutineScope()
    // Held with remember rather than rememberSaveable, so these values are kept across
    // recompositions but reset if the activity is recreated.
    var phone by remember { mutableStateOf("") }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // Error and info are set as alternatives. Every path below assigns at most one of them after
    // clearing both.
    var info by remember { mutableStateOf<String?>(null) }

    Column(modifier = Modifier.fillMaxSize().background(appColors().background)) {
        DarkHeader("ŞİFREMİ UNUTTUM")
        Column(modifier = Modifier.padding(16.dp)) {
            WhiteCard {
                Text(
                    "Kayıtlı telefon numaranızı girin. Bağlı e-posta adresinize şifre sıfırlama bağlantısı gönderilir.",
                    color = textSecondary,
                    fontSize = 13.sp,
                    modifier = Modifier.padding(bottom = 8.dp),
                )
                OutlinedTextField(
                    value = phone,
                    onValueChange = { phone = LoginViewModel.formatPhoneInput(it); error = null; info = null },
                    label = { Text("Telefon") },
                    placeholder = { Text("05xx xxx xx xx") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                )
                ErrorText(error)
                info?.let {
                    Text(it, color = Color(0xFF15803D), fontSize = 13.sp, modifier = Modifier.fillMaxWidth().padding(top = 8.dp), textAlign = TextAlign.Center)
                }
                // The check uses the normalized value: it must start with "0" and be exactly 11
                // characters long. A 10-character value, or one starting with "5", stops here
                // without a request.
                Button(
                    onClick = {
                        val t = LoginViewModel.normalizePhone(phone)
                        if (!(t.startsWith("0") && t.length == 11)) {
                            // The early return leaves loading false, so the button stays enabled
                            // for another try.
                            error = "Telefon 0 ile başlamalı: 05xx xxx xx xx"
                            return@Button
                        }
                        loading = true; error = null; info = null
                        scope.launch {
                            // The repository turns network failures into its own message. Leaving
                            // the screen cancels the request, and that goes on up; any other
                            // exception is shown as a connection error.
                            try {
                                // The normalized string t is sent, not the formatted text in the
                                // field.
                                val resp = app.container.authRepository.forgotPassword(t)
                                // Both an HTTP success and ok == true in the body are needed.
                                // A 2xx reply whose body says otherwise falls through to the error
                                // branch.
                                if (resp is AppResult.Ok && resp.value.ok) {
                                    // A blank server message is replaced by the default success
                                    // sentence.
                                    info = resp.value.message.ifBlank { "Sıfırlama bağlantısı e-postanıza gönderildi." }
                                } else if (resp is AppResult.Err && resp.code == "429") {
                                    // The status is compared as the string "429". Any other error
                                    // code goes to the general error branch below.
                                    error = "Çok fazla istek. Lütfen bir süre sonra tekrar deneyin."
                                } else {
                                    // The server's message, or the parsed error text of the failed
                                    // call, which itself falls back to the status code.
                                    error = (resp as? AppResult.Ok)?.value?.message?.ifBlank { null } ?: (resp as? AppResult.Err)?.message ?: "İşlem başarısız"
                                }
                            } catch (e: CancellationException) {
                                // Rethrowing keeps cancellation from being caught by the general
                                // Exception handler and shown as a connection error.
                                throw e
                            } catch (_: Exception) {
                                // The finally block resets loading on every path, including
                                // success, error, unexpected exception and the rethrown
                                // cancellation.
                                error = "Bağlantı hatası"
                            } finally { loading = false }
                        }
                    },
                    enabled = !loading,
                    modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = headerDark, contentColor = Color.White),
                ) {
                    // The button keeps its size and colors while only its content changes between
                    // the spinner and the label.
                    if (loading) {
                        CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
                    } else {
                        Text("BAĞLANTI GÖNDER")
                    }
                }
                // A tappable text acting as the back link. It resets none of this screen's state
                // before calling onBack.
                Text(
                    "Girişe dön",
                    modifier = Modifier.fillMaxWidth().padding(top = 16.dp).clickable(onClick = onBack),
                    color = headerDark,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}
