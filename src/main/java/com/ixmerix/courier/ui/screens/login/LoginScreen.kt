/*
 * Draws the login screen and connects its phone and password fields to a LoginViewModel built from
 * the application container, reading all form values back from that model's state flow. A small
 * private preferences file keeps the last phone number entered, and its values prefill the form
 * once, when the screen first enters composition. Pressing the login button first writes the
 * preferences and then calls submit. When the state reports success, the caller's onLoggedIn
 * receives the mustChangePassword flag, so navigation away stays the caller's job.
 */
package com.ixmerix.courier.ui.screens.login

import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixmerix.courier.IxmerixApp
import com.ixmerix.courier.R
import com.ixmerix.courier.ui.components.BrandLaunchBackground
import com.ixmerix.courier.ui.components.FormField
import com.ixmerix.courier.ui.components.PillButton
import com.ixmerix.courier.ui.components.WhiteCard
import com.ixmerix.courier.ui.theme.DsRadius
import com.ixmerix.courier.ui.theme.DsSpace
import com.ixmerix.courier.ui.theme.DsType
import com.ixmerix.courier.ui.theme.appColors

/**
 * Giris ekrani. Logo + 'Drop_Sync' baslik + beyaz kart (Telefon, Sifre,
 * 'Giris Yap', 'Sifremi unuttum').
 */
@Composable
fun LoginScreen(onLoggedIn: (mustChangePassword: Boolean) -> Unit, onForgotPassword: () -> Unit = {}) {
    val context = LocalContext.current
    // The cast assumes the application object is an IxmerixApp, because both the ViewModel factory
    // and the device id label read from its container.
    val app = context.applicationContext as IxmerixApp
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so the factory
    // runs only when none exists yet and the form state survives recomposition.
    val vm: LoginViewModel = viewModel(factory = LoginViewModel.factory(app.container))
    val state by vm.state.collectAsStateWithLifecycle()
    val c = appColors()
    val onHeader = Color(0xFFE8F7F1)
    // Password visibility lives only in composition, not in the ViewModel, so it starts hidden
    // again whenever the screen is composed anew.
    var showPassword by remember { mutableStateOf(false) }
    // "Beni hatirla": giris denemesinde son telefon kaydedilir, acilista
    // otomatik doldurulur; sifre saklanmaz.
    val rememberPrefs = remember { context.getSharedPreferences("ixmerix_login_remember", android.content.Context.MODE_PRIVATE) }
    // With the Unit key this runs once per entry into composition, so it never overwrites what the
    // user types afterwards.
    LaunchedEffect(Unit) {
        // Nothing is restored unless the "on" flag is true. Blank stored values are skipped, so an
        // empty string never clears a field.
        if (rememberPrefs.getBoolean("on", false)) {
            val savedPhone = rememberPrefs.getString("phone", "").orEmpty()
            val savedPass = rememberPrefs.getString("password", "").orEmpty()
            if (savedPhone.isNotBlank()) vm.onPhone(savedPhone)
            if (savedPass.isNotBlank()) vm.onPassword(savedPass)
        }
    }

    // The effect restarts only when success changes. A true value therefore triggers onLoggedIn
    // once on the change, not on every recomposition.
    LaunchedEffect(state.success) { if (state.success) onLoggedIn(state.mustChangePassword) }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        BrandLaunchBackground(Modifier.fillMaxSize())
        Column(
            modifier = Modifier.fillMaxSize().padding(horizontal = DsSpace.screen),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            // The fixed 72 dp top gap plus Arrangement.Top keeps the logo at a stable height. The
            // weighted spacer further down takes up the remaining space.
            Spacer(Modifier.height(72.dp))
            // Logo mark — fark edilir golge ile
            Image(
                painter = painterResource(R.drawable.ic_ds_logo),
                contentDescription = "Drop_Sync",
                modifier = Modifier
                    .size(88.dp)
                    .shadow(
                        elevation = 16.dp,
                        shape = RoundedCornerShape(DsRadius.hero),
                        ambientColor = Color(0x6667E8F9),
                        spotColor = Color(0x6612B981),
                    ),
            )
            Spacer(Modifier.height(16.dp))
            Text(
                text = "Drop_Sync",
                color = onHeader,
                style = DsType.display,
            )
            Text(
                text = "Akıllı Lojistik İşletim Sistemi",
                color = onHeader.copy(alpha = 0.78f),
                textAlign = TextAlign.Center,
                style = DsType.caption,
            )
            Spacer(Modifier.height(32.dp))

            WhiteCard {
                // The field shows state.phone and sends each edit to vm::onPhone. The visible text
                // therefore changes only after the ViewModel updates its state.
                FormField(
                    label = "Telefon",
                    value = state.phone,
                    onValueChange = vm::onPhone,
                    placeholder = "05xx xxx xx xx",
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Phone,
                    ),
                )
                FormField(
                    label = "Şifre",
                    value = state.password,
                    onValueChange = vm::onPassword,
                    placeholder = "••••••••",
                    // Varsayilan gizli; goz ikonu ile gosterilir/gizlenir.
                    visualTransformation = if (showPassword) VisualTransformation.None
                        else PasswordVisualTransformation(),
                    trailingIcon = {
                        IconButton(onClick = {
                            // Gizliyse ve «Beni hatirla» aciksa: sifre gosterilmeden once kaydi sil.
                            if (!showPassword && rememberPrefs.getBoolean("on", false)) {
                                // Pressing the icon to reveal a hidden password while remembering
                                // is on does three things: it removes the stored "password" key,
                                // turns the flag off and clears the field. apply() writes the
                                // change in the background, so the next recomposition already
                                // shows an empty field.
                                rememberPrefs.edit().remove("password").putBoolean("on", false).apply()
                                vm.onPassword("")
                            }
                            showPassword = !showPassword
                        }) {
                            Icon(
                                imageVector = if (showPassword) Icons.Outlined.VisibilityOff
                                    else Icons.Outlined.Visibility,
                                contentDescription = if (showPassword) "Şifreyi gizle" else "Şifreyi göster",
                                tint = c.textSecondary,
                            )
                        }
                    },
                )

                // The error line appears only when the error is both non-null and not blank, so an
                // empty string takes up no space in the card.
                state.error?.takeIf { it.isNotBlank() }?.let {
                    Text(
                        text = state.error.orEmpty(),
                        modifier = Modifier.padding(top = 4.dp),
                        color = c.danger,
                        style = DsType.caption,
                    )
                }

                Spacer(Modifier.height(8.dp))
                // Only the label reacts to loading. The click handler still runs in full on every
                // press.
                PillButton(
                    text = if (state.loading) "Kontrol ediliyor…" else "Giriş Yap",
                    onClick = {
                        // Giris denemesinde "beni hatirla" acilir, telefon kaydedilir; sifre
                        // duz metin olarak saklanmaz, onceki surumlerden kalani silinir.
                        rememberPrefs.edit()
                            .putBoolean("on", true)
                            .putString("phone", state.phone)
                            .remove("password")
                            .apply()
                        vm.submit()
                    },
                    color = c.accent,
                )
                // The whole full-width row is clickable, not just the text, and it only calls
                // onForgotPassword.
                Text(
                    text = "Şifremi unuttum",
                    modifier = Modifier.fillMaxWidth().padding(top = 16.dp).clickable(onClick = onForgotPassword),
                    color = c.accent,
                    textAlign = TextAlign.Center,
                    style = DsType.body,
                )
            }

            // The weight fills the leftover column height, which pins the device label to the
            // bottom of the screen.
            Spacer(Modifier.weight(1f))
            // Only the first 12 characters of the device id are shown, always followed by an
            // ellipsis. A 36-character id, for example, shows as 12 characters plus "…".
            Text(
                text = "Cihaz ${app.container.deviceIdProvider.get().take(12)}…",
                modifier = Modifier.padding(bottom = 24.dp),
                color = onHeader.copy(alpha = 0.5f),
                style = DsType.meta,
            )
        }
    }
}
