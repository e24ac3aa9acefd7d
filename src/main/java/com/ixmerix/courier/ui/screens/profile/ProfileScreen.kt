/*
 * Shows the courier's profile: a header with photo or initial, name, plate badge, QR tile, call
 * button and a status line, then quick-action cards, grouped menu rows and the device id. It first
 * renders whatever profile the repository has cached, then a one-time effect syncs the shift on
 * the IO dispatcher and fetches the profile, replacing the state on success. Tenant policy is
 * collected as state, and it decides which rows appear and whether ranking is shown when no
 * profile exists. SquareIcon and Quick are local tile helpers, and callCompany turns the stored
 * company phone into a dial intent.
 */
package com.ixmerix.courier.ui.screens.profile

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AcUnit
import androidx.compose.material.icons.outlined.Assignment
import androidx.compose.material.icons.outlined.Call
import androidx.compose.material.icons.outlined.Campaign
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Insights
import androidx.compose.material.icons.outlined.Logout
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material.icons.outlined.Poll
import androidx.compose.material.icons.outlined.ReceiptLong
import androidx.compose.material.icons.outlined.Restaurant
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.SmartToy
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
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
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ixmerix.courier.IxmerixApp
import com.ixmerix.courier.core.AppResult
import com.ixmerix.courier.location.ActiveDutyStore
import com.ixmerix.courier.location.TrackingController
import com.ixmerix.courier.ui.components.CourierQrImage
import com.ixmerix.courier.ui.components.GroupedMenuCard
import com.ixmerix.courier.ui.components.MenuRow
import com.ixmerix.courier.ui.theme.DsRadius
import com.ixmerix.courier.ui.theme.DsType
import com.ixmerix.courier.ui.theme.accentGreen
import com.ixmerix.courier.ui.theme.appColors
import com.ixmerix.courier.ui.theme.headerDark
import com.ixmerix.courier.ui.theme.plateBlue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun ProfileScreen(
    onLogout: () -> Unit,
    onSettings: () -> Unit,
    onMetrics: () -> Unit,
    onAnnouncements: () -> Unit,
    onAssistant: () -> Unit,
    onRestaurantSuggest: () -> Unit,
    onDigitalId: () -> Unit,
    onUserInfo: () -> Unit,
) {
    val context = LocalContext.current
    val app = context.applicationContext as IxmerixApp
    // Starts from the cached profile so the header can draw at once; it may be null on a first
    // visit.
    var me by remember { mutableStateOf(app.container.courierRepository.cachedMe()) }
    // The spinner only starts when nothing is cached, so a cached profile is shown without a
    // loading row while it refreshes.
    var loading by remember { mutableStateOf(me == null) }
    // Holds a fetch error only when there is no profile to fall back on; the status line below
    // reads it only in that case.
    var loadError by remember { mutableStateOf<String?>(null) }
    val settingsStore = app.container.settingsStore
    // Collected with lifecycle awareness, so a policy change recomposes the screen and
    // re-evaluates every policy-gated row and the ranking default.
    val policy by settingsStore.tenantPolicy.collectAsStateWithLifecycle()

    // Keyed on Unit, so it runs once each time the screen enters composition; leaving and
    // returning repeats the sync and fetch.
    LaunchedEffect(Unit) {
        // Recomputed from the current profile at effect start, so a profile already in memory
        // suppresses the spinner.
        loading = me == null
        // Awaited before the fetch, so me() always runs after the shift sync has finished; its
        // return value is not used.
        withContext(Dispatchers.IO) { app.container.courierRepository.syncShift(context) }
        // On success the fresh profile replaces the cached one and clears any error. On failure
        // the message is kept only when there is no profile, so a stale cached profile silently
        // hides a refresh failure.
        when (val res = app.container.courierRepository.me()) {
            is AppResult.Ok -> { me = res.value; loadError = null }
            is AppResult.Err -> if (me == null) loadError = res.message
        }
        // Reached after either branch, ending the loading state whether the fetch succeeded or
        // not.
        loading = false
    }
    // Read on every recomposition; the decode below is keyed on this string, so it reruns only
    // when the stored URI changes.
    val photoUri = settingsStore.profilePhotoUri()
    // Decode the locally stored profile photo; any failure falls back to the initial letter.
    val photoBitmap = remember(photoUri) {
        // A null URI yields a null bitmap without touching the content resolver. A null stream
        // from openInputStream also yields null, and `use` closes the stream after decoding.
        photoUri?.let { raw ->
            runCatching {
                context.contentResolver.openInputStream(Uri.parse(raw))?.use { BitmapFactory.decodeStream(it) }
            }.getOrNull()
        }
    }

    val c = appColors()
    // The name is trimmed before the blank check. A name of "  " becomes "Yükleniyor…" while
    // loading and "Ixmerix" after.
    val displayName = me?.fullName?.trim().orEmpty().ifBlank { if (loading) "Yükleniyor…" else "Ixmerix" }
    // Same pattern as the name: "…" while loading, "—" once loading ends without a plate.
    val plate = me?.vehiclePlate?.trim().orEmpty().ifBlank { if (loading) "…" else "—" }
    // The profile's own flag wins when a profile exists. Without one, ranking is shown unless the
    // tenant is a distribution tenant; for example, me = null with isDistribution() true gives
    // false.
    val showRanking = (me?.showRanking ?: !policy.isDistribution())
    val regionRank = me?.regionRank
    val globalRank = me?.globalRank
    // Empty when the profile or phone is missing; callCompany then shows a toast instead of
    // dialing.
    val companyPhone = me?.companyPhone?.trim().orEmpty()

    Column(
        modifier = Modifier.fillMaxSize().background(c.background).verticalScroll(rememberScrollState()),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth()
                .background(Brush.verticalGradient(listOf(c.header, c.headerGradientEnd)))
                .statusBarsPadding()
                .padding(20.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier.size(52.dp).shadow(8.dp, CircleShape)
                        .clip(CircleShape).background(c.accentSoft),
                    contentAlignment = Alignment.Center,
                ) {
                    if (photoBitmap != null) {
                        Image(
                            bitmap = photoBitmap.asImageBitmap(), contentDescription = null,
                            modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop,
                        )
                    } else {
                        // Takes the first character of the resolved name and upper-cases it, e.g.
                        // "ayşe" → "A". While loading without a name, the placeholder supplies
                        // "Y".
                        val initial = displayName.firstOrNull()?.uppercaseChar()?.toString() ?: "K"
                        Text(initial, color = c.accent, style = DsType.title)
                    }
                }
                Column(modifier = Modifier.weight(1f).padding(start = 14.dp)) {
                    Text(displayName, color = c.textOnHeader, style = DsType.title)
                    Row(modifier = Modifier.padding(top = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                        // Left half of the plate badge. Only its outer corners are rounded, so it
                        // joins the white right half as a single badge.
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(topStart = 4.dp, bottomStart = 4.dp))
                                .background(plateBlue)
                                .padding(horizontal = 6.dp, vertical = 2.dp),
                        ) { Text("TR", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold) }
                        // Right half of the badge, with rounding on the outer corners only,
                        // holding the trimmed plate or its placeholder.
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(topEnd = 4.dp, bottomEnd = 4.dp))
                                .background(Color.White)
                                .padding(horizontal = 8.dp, vertical = 2.dp),
                        ) { Text(plate, color = headerDark, fontSize = 11.sp, fontWeight = FontWeight.Bold) }
                    }
                }
                // The whole white tile opens the digital ID. CourierQrImage receives the profile,
                // which can still be null while loading.
                Box(
                    modifier = Modifier.size(40.dp).clip(RoundedCornerShape(8.dp))
                        .background(Color.White).clickable(onClick = onDigitalId),
                    contentAlignment = Alignment.Center,
                ) {
                    CourierQrImage(me, 34.dp)
                }
                Box(Modifier.padding(start = 8.dp)) {
                    // The phone captured at this composition is passed in; a later profile update
                    // recomposes this lambda with the new value.
                    SquareIcon(
                        Icons.Outlined.Call, tint = accentGreen, boxColor = Color.White,
                        onClick = { callCompany(companyPhone, context) },
                    )
                }
            }
            // Only one status line is shown, in priority order: the spinner while loading, else
            // the error when there is no profile, else ranking when allowed and both ranks are
            // present.
            if (loading) {
                Row(modifier = Modifier.padding(top = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(modifier = Modifier.size(16.dp), color = c.textOnHeader, strokeWidth = 2.dp)
                    Text(
                        "Profil yükleniyor…",
                        color = c.textOnHeader.copy(alpha = 0.8f), fontSize = 12.sp, modifier = Modifier.padding(start = 8.dp),
                    )
                }
            } else if (loadError != null && me == null) {
                // `orEmpty` is needed because a delegated local var cannot be smart-cast to
                // non-null, even after the null check above.
                Text(loadError.orEmpty(), color = Color(0xFFFFB4B4), fontSize = 12.sp, modifier = Modifier.padding(top = 12.dp))
            } else if (showRanking && regionRank != null && globalRank != null) {
                Text(
                    "Bölge içi sıralama : $regionRank  |  Genel sıralama : $globalRank",
                    color = c.textOnHeader, fontSize = 12.sp, modifier = Modifier.padding(top = 12.dp),
                )
            }
        }

        // Three equal-width cards via weight(1f). "Taleplerim" gets no onClick, so Quick leaves
        // that card non-clickable.
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Quick("Asistan", Icons.Outlined.SmartToy, onClick = onAssistant, modifier = Modifier.weight(1f))
            Quick("Duyurular", Icons.Outlined.Campaign, onClick = onAnnouncements, modifier = Modifier.weight(1f))
            Quick("Taleplerim", Icons.Outlined.Assignment, modifier = Modifier.weight(1f))
        }

        GroupedMenuCard {
            MenuRow("Kullanıcı Bilgilerim", { Icon(Icons.Outlined.Info, contentDescription = null, tint = c.accent) }, onClick = onUserInfo)
            // Metrics are hidden for distribution tenants, the same condition that turns ranking
            // off by default.
            if (!policy.isDistribution()) MenuRow("Operasyonel Metrikler", { Icon(Icons.Outlined.Insights, contentDescription = null, tint = c.accent) }, onClick = onMetrics)
            // This check passes fallback = true, whereas the expense and cold-chain checks below
            // pass false.
            if (policy.moduleEnabled("csat", fallback = true)) {
                MenuRow("Memnuniyet Anketi", { Icon(Icons.Outlined.Poll, contentDescription = null, tint = c.accent) }, onClick = {}, showChevron = false)
            }
        }
        GroupedMenuCard {
            MenuRow("Yapay Zeka Asistanı", { Icon(Icons.Outlined.SmartToy, contentDescription = null, tint = c.accent) }, onClick = onAssistant)
            if (policy.moduleEnabled("expense", fallback = false)) {
                MenuRow("Masraflarım", { Icon(Icons.Outlined.ReceiptLong, contentDescription = null, tint = c.accent) }, onClick = {})
            }
            if (policy.moduleEnabled("cold_chain", fallback = false)) {
                MenuRow("Soğuk Zincir", { Icon(Icons.Outlined.AcUnit, contentDescription = null, tint = c.accent) }, onClick = {})
            }
            MenuRow("P1* Belgesi Yükleme", { Icon(Icons.Outlined.Description, contentDescription = null, tint = c.accent) }, onClick = {})
            MenuRow("Ruhsat Görseli Yükleme", { Icon(Icons.Outlined.PhotoCamera, contentDescription = null, tint = c.accent) }, onClick = {})
            // The restaurant suggestion form is offered only when the policy reports a food or
            // market tenant.
            if (policy.isFoodOrMarket()) {
                MenuRow("Restoran Öneri Formu", { Icon(Icons.Outlined.Restaurant, contentDescription = null, tint = c.accent) }, onClick = onRestaurantSuggest)
            }
            MenuRow("Ayarlar", { Icon(Icons.Outlined.Settings, contentDescription = null, tint = c.accent) }, onClick = onSettings)
            // Remembered with context, app and onLogout as keys, so one lambda instance is reused
            // across recompositions. Cleanup runs in order (stop tracking, stop order alerts, mark
            // zero active orders, log out of auth), and navigation via onLogout comes last.
            val logout = remember(context, app, onLogout) {
                {
                    TrackingController.stop(context)
                    app.container.orderAlerts.stop()
                    ActiveDutyStore.setHasActiveOrders(context, 0, null)
                    app.container.authRepository.logout()
                    onLogout()
                }
            }
            MenuRow("Çıkış Yap", { Icon(Icons.Outlined.Logout, contentDescription = null, tint = c.accent) }, onClick = logout, showChevron = false)
        }
        // Device id is read from the provider on each recomposition and shown as secondary text at
        // the bottom.
        Text("Cihaz: ${app.container.deviceIdProvider.get()}", color = c.textSecondary, style = DsType.meta, modifier = Modifier.padding(20.dp))
    }
}

/**
 * Keeps only digits and '+', e.g. "0 (212) 555-12-34" → "02125551234". If nothing remains, a toast
 * is shown and no intent is sent. ACTION_DIAL only opens the dialer with the number filled in, so
 * no call is placed and no call permission is needed. A failing startActivity, such as when no
 * dialer exists, is caught and reported with a toast.
 */
private fun callCompany(companyPhone: String, context: android.content.Context) {
    val digits = companyPhone.filter { it.isDigit() || it == '+' }
    if (digits.isBlank()) {
        Toast.makeText(context, "Şirket telefonu tanımlı değil", Toast.LENGTH_SHORT).show()
        return
    }
    runCatching {
        context.startActivity(
            Intent(Intent.ACTION_DIAL, Uri.parse("tel:$digits")),
        )
    }.onFailure { Toast.makeText(context, "Arama açılamadı", Toast.LENGTH_SHORT).show() }
}

/**
 * A 40dp rounded tile; a null boxColor falls back to the theme surface. The clickable modifier is
 * added only when onClick is given, so without it the tile gets no ripple or click semantics.
 */
@Composable
private fun SquareIcon(
    icon: ImageVector,
    tint: Color = headerDark,
    boxColor: Color? = null,
    onClick: (() -> Unit)? = null,
) {
    val c = appColors()
    Box(
        modifier = Modifier.size(40.dp).clip(RoundedCornerShape(8.dp))
            .background(boxColor ?: c.surface)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
        contentAlignment = Alignment.Center,
    ) { Icon(imageVector = icon, contentDescription = null, tint = tint) }
}

@Composable
private fun Quick(label: String, icon: ImageVector, onClick: (() -> Unit)? = null, modifier: Modifier = Modifier) {
    val c = appColors()
    // The caller's modifier, including its weight, comes first. clickable is applied after clip,
    // so the ripple follows the card's rounded shape. The padding added later sits inside the
    // clickable area, so the whole card is the touch target.
    val card = modifier.shadow(4.dp, RoundedCornerShape(DsRadius.card))
        .clip(RoundedCornerShape(DsRadius.card))
        .background(c.surface)
        .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
    Column(
        modifier = card.padding(vertical = 14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon is fixed at 24dp in the accent color, with the label below it in caption style.
        Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(24.dp), tint = c.accent)
        Text(label, style = DsType.caption, color = c.textPrimary, modifier = Modifier.padding(top = 6.dp))
    }
}
