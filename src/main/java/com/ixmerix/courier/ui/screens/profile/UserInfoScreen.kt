/*
 * Shows the courier profile: read-only identity rows, six editable fields, and the stored profile
 * photo, whose row hands off to onChangePhoto. The profile comes first from the repository cache
 * and then from a fresh me() call. fill copies a CourierMeDto into me and into all six field
 * states, so whichever arrives last wins. Saving trims the fields, builds an update request, and
 * on success fills the form again from the server's reply. msg and ok share one line under the
 * form for both load and save outcomes. The photo is decoded from a content URI held in the
 * settings store.
 */
package com.ixmerix.courier.ui.screens.profile

import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.ixmerix.courier.IxmerixApp
import com.ixmerix.courier.core.AppResult
import com.ixmerix.courier.data.remote.dto.CourierMeDto
import com.ixmerix.courier.data.remote.dto.CourierProfileUpdateRequest
import com.ixmerix.courier.ui.components.DarkHeader
import com.ixmerix.courier.ui.components.FormField
import com.ixmerix.courier.ui.components.PillButton
import com.ixmerix.courier.ui.components.WhiteCard
import com.ixmerix.courier.ui.theme.DsSpace
import com.ixmerix.courier.ui.theme.DsType
import com.ixmerix.courier.ui.theme.appColors
import kotlinx.coroutines.launch

/**
 * Kullanıcı Bilgilerim: the courier's profile, its editable fields (CourierProfileUpdateRequest)
 * saved through updateProfile, and the stored profile photo with a way to the camera.
 */
@Composable
fun UserInfoScreen(onBack: () -> Unit, onChangePhoto: () -> Unit) {
    val context = LocalContext.current
    val app = context.applicationContext as IxmerixApp
    val c = appColors()
    val scope = rememberCoroutineScope()
    // The cache seeds me so the read-only rows show at once, before any network reply.
    var me by remember { mutableStateOf(app.container.courierRepository.cachedMe()) }
    var email by remember { mutableStateOf("") }
    var iban by remember { mutableStateOf("") }
    var licenseYear by remember { mutableStateOf("") }
    var licenseType by remember { mutableStateOf("") }
    var experienceYears by remember { mutableStateOf("") }
    var emergencyPhone by remember { mutableStateOf("") }
    var msg by remember { mutableStateOf<String?>(null) }
    var ok by remember { mutableStateOf(false) }
    var saving by remember { mutableStateOf(false) }

    // fill is local to the composable so it can write the remembered states. A null dto empties
    // every field. Numbers become text, so licenseYear 2015 becomes "2015", and a missing value
    // becomes an empty string.
    fun fill(dto: CourierMeDto?) {
        me = dto
        email = dto?.email.orEmpty()
        iban = dto?.iban.orEmpty()
        licenseYear = dto?.licenseYear?.toString().orEmpty()
        licenseType = dto?.licenseType.orEmpty()
        experienceYears = dto?.experienceYears?.toString().orEmpty()
        emergencyPhone = dto?.emergencyPhone.orEmpty()
    }

    // This runs once per entry into the composition. Showing the cache first and then replacing it
    // keeps the form filled while the call is pending.
    LaunchedEffect(Unit) {
        fill(me)
        // A load error is shown only when there is no cached profile. With a cache, the cached
        // data stays on screen and no message appears.
        when (val res = app.container.courierRepository.me()) {
            is AppResult.Ok -> fill(res.value)
            is AppResult.Err -> if (me == null) { ok = false; msg = res.message }
        }
    }

    // The URI is read on every recomposition, but the decode below reruns only when its value
    // changes.
    val photoUri = app.container.settingsStore.profilePhotoUri()
    val photoBitmap = remember(photoUri) {
        // A null stream or any exception while opening or decoding the URI gives a null bitmap, so
        // the camera icon is shown instead.
        photoUri?.let { raw ->
            runCatching {
                context.contentResolver.openInputStream(Uri.parse(raw))?.use { BitmapFactory.decodeStream(it) }
            }.getOrNull()
        }
    }
    // This is a local copy of me for the read-only rows. A missing value in any row shows as a
    // dash through InfoRow.
    val dto = me

    Column(Modifier.fillMaxSize().background(c.background)) {
        DarkHeader("KULLANICI BİLGİLERİM", onBack)
        Column(Modifier.verticalScroll(rememberScrollState()).padding(DsSpace.screen)) {
            // Tapping anywhere on the row, photo or label, calls onChangePhoto.
            Row(
                Modifier.fillMaxWidth().padding(bottom = DsSpace.gap).clickable(onClick = onChangePhoto),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    Modifier.size(72.dp).clip(CircleShape).background(c.accentSoft),
                    contentAlignment = Alignment.Center,
                ) {
                    // If there is no stored photo or the decode failed, the camera icon is shown.
                    if (photoBitmap != null) {
                        Image(
                            bitmap = photoBitmap.asImageBitmap(), contentDescription = "Profil fotoğrafı",
                            modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop,
                        )
                    } else {
                        Icon(Icons.Outlined.PhotoCamera, contentDescription = null, tint = c.accent)
                    }
                }
                Text("Fotoğrafı Değiştir", style = DsType.button, color = c.accent, modifier = Modifier.padding(start = DsSpace.gap))
            }
            // These values only display the server profile and are not part of the update request.
            WhiteCard(Modifier.padding(bottom = DsSpace.gap)) {
                InfoRow("Ad Soyad", dto?.fullName)
                InfoRow("Telefon", dto?.phone)
                InfoRow("Plaka", dto?.vehiclePlate)
                InfoRow("Araç", dto?.vehicleType)
                InfoRow("Bölge", dto?.registeredRegion)
            }
            FormField(
                label = "E-posta", value = email, onValueChange = { email = it }, placeholder = "ornek@eposta.com",
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            )
            FormField(label = "IBAN", value = iban, onValueChange = { iban = it }, placeholder = "TR..")
            // The number keyboard is only a hint, because the text is parsed with toIntOrNull when
            // saving.
            FormField(
                label = "Ehliyet Yılı", value = licenseYear, onValueChange = { licenseYear = it }, placeholder = "2015",
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            )
            FormField(label = "Ehliyet Sınıfı", value = licenseType, onValueChange = { licenseType = it }, placeholder = "B")
            FormField(
                label = "Deneyim (yıl)", value = experienceYears, onValueChange = { experienceYears = it }, placeholder = "0",
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            )
            FormField(
                label = "Acil Durum Telefonu", value = emergencyPhone, onValueChange = { emergencyPhone = it },
                placeholder = "05xx xxx xx xx", keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            )
            // ok chooses the accent colour for success and the danger colour for errors.
            msg?.let {
                Text(it, color = if (ok) c.accent else c.danger, style = DsType.bodyRegular, modifier = Modifier.padding(bottom = DsSpace.tight))
            }
            // The saving flag blocks repeat taps, and the old message is cleared before the
            // request starts.
            PillButton(
                text = if (saving) "Kaydediliyor…" else "Kaydet",
                onClick = {
                    if (saving) return@PillButton
                    saving = true
                    msg = null
                    scope.launch {
                        // Blank fields are sent as null, which leaves the stored value unchanged.
                        val body = CourierProfileUpdateRequest(
                            email = email.trim().ifBlank { null },
                            iban = iban.trim().ifBlank { null },
                            licenseYear = licenseYear.trim().toIntOrNull(),
                            licenseType = licenseType.trim().ifBlank { null },
                            experienceYears = experienceYears.trim().toIntOrNull(),
                            emergencyPhone = emergencyPhone.trim().ifBlank { null },
                        )
                        // A numeric field that does not parse, such as "20a5", is sent as null
                        // just like a blank one, while " 2015 " is trimmed to 2015. On success the
                        // form is refilled from the server's reply, so it shows what was stored.
                        when (val res = app.container.courierRepository.updateProfile(body)) {
                            is AppResult.Ok -> { fill(res.value); ok = true; msg = "Bilgileriniz kaydedildi." }
                            is AppResult.Err -> { ok = false; msg = res.message }
                        }
                        // This is cleared on both outcomes so the button works again.
                        saving = false
                    }
                },
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

/**
 * Shows a caption label over a trimmed value. A null, empty or whitespace-only value is shown as a
 * dash.
 */
@Composable
private fun InfoRow(label: String, value: String?) {
    val c = appColors()
    Column(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Text(label, style = DsType.caption, color = c.textSecondary)
        Text(value?.trim().orEmpty().ifBlank { "—" }, style = DsType.body, color = c.textPrimary)
    }
}
