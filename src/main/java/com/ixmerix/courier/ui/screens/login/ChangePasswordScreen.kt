/*
 * Shows the forced password change form and calls onDone only after the server accepts the new
 * password. Both fields and the error live in remembered Compose state, and editing either field
 * clears the error. The button runs the change in the screen's coroutine scope. Success sets done,
 * and the LaunchedEffect keyed on done turns that into a single onDone call, so navigation starts
 * from an effect rather than from inside the coroutine. The header gets no back action, so the
 * user cannot leave this screen without finishing the change.
 */
package com.ixmerix.courier.ui.screens.login

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixmerix.courier.IxmerixApp
import com.ixmerix.courier.core.AppResult
import com.ixmerix.courier.ui.components.DarkHeader
import com.ixmerix.courier.ui.components.ErrorText
import com.ixmerix.courier.ui.components.FormField
import com.ixmerix.courier.ui.components.PillButton
import com.ixmerix.courier.ui.components.WhiteCard
import com.ixmerix.courier.ui.theme.appColors
import com.ixmerix.courier.ui.theme.headerDark
import com.ixmerix.courier.ui.theme.textSecondary
import kotlinx.coroutines.launch

/** Zorunlu şifre değişikliği: mevcut ve yeni şifre; geri dönüş yok. */
@Composable
fun ChangePasswordScreen(onDone: () -> Unit) {
    // The container is reached through the application object, so the cast throws unless the
    // application class is IxmerixApp.
    val app = LocalContext.current.applicationContext as IxmerixApp
    val scope = rememberCoroutineScope()
    var current by remember { mutableStateOf("") }
    var next by remember { mutableStateOf("") }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var done by remember { mutableStateOf(false) }

    // This reruns whenever done changes. The first run, with done false, does nothing, and the run
    // after done turns true calls onDone once.
    LaunchedEffect(done) { if (done) onDone() }

    Column(modifier = Modifier.fillMaxSize().background(appColors().background)) {
        DarkHeader("ŞİFRE DEĞİŞTİR")
        Column(modifier = Modifier.padding(16.dp)) {
            WhiteCard {
                Text(
                    "Devam etmek için geçici şifrenizi yeni bir şifreyle değiştirin.",
                    color = textSecondary,
                    fontSize = 13.sp,
                    modifier = Modifier.padding(bottom = 8.dp),
                )
                // Each edit clears the previous error, so an old message does not stay under input
                // the user has since changed.
                FormField("Mevcut şifre", current, { current = it; error = null }, visualTransformation = PasswordVisualTransformation())
                FormField("Yeni şifre", next, { next = it; error = null }, visualTransformation = PasswordVisualTransformation())
                ErrorText(error)
                PillButton(
                    text = if (loading) "Kaydediliyor…" else "ŞİFREYİ DEĞİŞTİR",
                    onClick = {
                        if (loading) return@PillButton
                        if (current.isBlank() || next.isBlank()) {
                            // A blank or whitespace-only field is rejected before loading is set,
                            // so the button stays usable after this message.
                            error = "Mevcut ve yeni şifreyi girin."
                            return@PillButton
                        }
                        loading = true
                        scope.launch {
                            // On failure the typed values stay in place so the user can correct
                            // them, and the repository's message is shown unchanged.
                            when (val r = app.container.authRepository.changePassword(current, next)) {
                                is AppResult.Ok -> done = true
                                is AppResult.Err -> error = r.message
                            }
                            // This runs on both outcomes, after done is set on success, so a
                            // second tap is blocked until the call returns.
                            loading = false
                        }
                    },
                    modifier = Modifier.padding(top = 12.dp),
                    color = headerDark,
                )
            }
        }
    }
}
