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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixmerix.courier.IxmerixApp
import com.ixmerix.courier.ui.components.DarkHeader
import com.ixmerix.courier.ui.components.ErrorText
import com.ixmerix.courier.ui.components.WhiteCard
import com.ixmerix.courier.ui.theme.appColors
import com.ixmerix.courier.ui.theme.headerDark
import com.ixmerix.courier.ui.theme.textSecondary
import kotlinx.coroutines.launch

@Composable
fun ForgotPasswordScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val app = context.applicationContext as IxmerixApp
    // This scope is tied to the composition, so leaving the screen cancels a pending request.
    val scope = rememberCoroutineScope()
    var phone by remember { mutableStateOf("") }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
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
                // The button is disabled while loading, which stops a second request being sent
                // before the first returns.
                Button(
                    onClick = {
                        val t = LoginViewModel.normalizePhone(phone)
                        if (!(t.startsWith("0") && t.length == 11)) {
                            error = "Telefon 0 ile başlamalı: 05xx xxx xx xx"
                            return@Button
                        }
                        loading = true; error = null; info = null
                        scope.launch {
                            // Any exception, including network failures, is shown as a connection
                            // error.
                            try {
                                val resp = app.apiClient.forgotPassword(ForgotPasswordRequest(t))
                                // Both an HTTP success and success == true in the body are needed.
                                // A 2xx reply whose body says otherwise falls through to the error
                                // branch.
                                if (resp.isSuccessful && resp.body()?.success == true) {
                                    info = resp.body()?.message ?: "Sıfırlama bağlantısı e-postanıza gönderildi."
                                } else if (resp.code() == 429) {
                                    error = "Çok fazla istek. Lütfen bir süre sonra tekrar deneyin."
                                } else {
                                    // Falls back from message to title to a text with the status
                                    // code, so an empty or unparsed body still shows something.
                                    error = resp.body()?.message ?: resp.body()?.title ?: "İşlem başarısız (${resp.code()})"
                                }
                            } catch (_: Exception) {
                                error = "Bağlantı hatası"
                            } finally { loading = false }
                        }
                    },
                    enabled = !loading,
                    modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = headerDark, contentColor = Color.White),
                ) {
                    if (loading) {
                        CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
                    } else {
                        Text("BAĞLANTI GÖNDER")
                    }
                }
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
