/*
 * Shows the app's settings page: each toggle starts from a value in the settings store, is held in
 * Compose state, and every change is written back under the same key. Toggles tied to Android
 * permissions or system features go through a runtime permission request or open a system settings
 * page instead of only flipping the flag. A one-time effect on entry replaces the overlay and
 * battery values with what the system reports, so changes made outside the app show up when the
 * screen is opened again. Below the toggles, read-only blocks show the server address and version,
 * and a button copies a download link built from that address.
 */
package com.ixmerix.courier.ui.screens.settings

import android.Manifest
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.ixmerix.courier.IxmerixApp
import com.ixmerix.courier.R
import com.ixmerix.courier.notify.AlertSounds
import com.ixmerix.courier.ui.components.DarkHeader
import com.ixmerix.courier.ui.components.PillButton
import com.ixmerix.courier.ui.components.SectionTitle
import com.ixmerix.courier.ui.components.SettingToggleRow
import com.ixmerix.courier.ui.theme.appColors
import com.ixmerix.courier.ui.theme.headerDark
import com.ixmerix.courier.ui.theme.slotSelectedBg
import com.ixmerix.courier.ui.theme.textSecondary

@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    onNotificationSounds: () -> Unit = {},
) {
    val context = LocalContext.current
    // Casts the application to IxmerixApp, which throws if the app runs under another Application
    // class.
    val store = (context.applicationContext as IxmerixApp).container.settingsStore
    val alertNotifier = (context.applicationContext as IxmerixApp).container.orderAlerts.notifier
    // Each remembered toggle is read from its store key once, at first composition, and survives
    // recompositions. Because each onToggle writes to the same key, the screen and the store stay
    // in step without being read again.
    var keepOnOtherApps by remember { mutableStateOf(store.get("overlay", true)) }
    var battery by remember { mutableStateOf(store.get("battery", false)) }
    var notifPerm by remember { mutableStateOf(store.get("notif", true)) }
    var locationPerm by remember { mutableStateOf(store.get("location", true)) }
    // Unlike the other toggles, micPerm starts from the real RECORD_AUDIO grant, not a stored
    // flag, so a grant made elsewhere shows as on.
    var micPerm by remember { mutableStateOf(ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == android.content.pm.PackageManager.PERMISSION_GRANTED) }
    var darkMap by remember { mutableStateOf(store.get("dark_map", false)) }
    var focusLocation by remember { mutableStateOf(store.get("focus", true)) }
    var zoomCustomer by remember { mutableStateOf(store.get("zoom_customer", false)) }
    var smsOrders by remember { mutableStateOf(store.get("sms", true)) }
    var fullscreenOrders by remember { mutableStateOf(store.get("fullscreen", true)) }
    var autoAccept by remember { mutableStateOf(store.get("auto_accept", true)) }
    var navApp by remember { mutableStateOf(store.navApp()) }
    val notifPermLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
    ) { granted ->
        notifPerm = granted
        // The request's outcome is saved. ensureChannel is called only once posting is allowed; a
        // denial shows a toast instead.
        store.set("notif", granted)
        if (granted) {
            alertNotifier.ensureChannel()
        } else {
            android.widget.Toast.makeText(
                context,
                "Bildirim izni kapalı. Sistem uyarısı çalışmaz.",
                android.widget.Toast.LENGTH_SHORT,
            ).show()
        }
    }

    // Either permission counts as granted. If the user allows only approximate location, COARSE is
    // true and FINE is false, so ok is true and the toggle turns on.
    val locationPermLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions(),
    ) { res ->
        val ok =
            res[Manifest.permission.ACCESS_FINE_LOCATION] == true ||
                res[Manifest.permission.ACCESS_COARSE_LOCATION] == true
        locationPerm = ok
        store.set("location", ok)
        if (!ok) {
            android.widget.Toast.makeText(context, "Konum izni kapalı.", android.widget.Toast.LENGTH_SHORT).show()
        }
    }
    val micPermLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
    ) { granted ->
        micPerm = granted
        // The result is saved under "mic", but this screen never reads that key. On the next entry
        // micPerm comes from the system permission check again.
        store.set("mic", granted)
        if (!granted) {
            android.widget.Toast.makeText(context, "Mikrofon izni kapalı.", android.widget.Toast.LENGTH_SHORT).show()
        }
    }
    // Runs once each time the screen enters composition. It overwrites the remembered overlay and
    // battery values with what the system reports.
    LaunchedEffect(Unit) {
        // On only when the system allows drawing over other apps and the stored flag is on. For
        // example, a granted permission with a stored false still gives false.
        keepOnOtherApps = Settings.canDrawOverlays(context) && store.get("overlay", true)
        val pm = context.getSystemService(PowerManager::class.java)
        // On while the system still applies battery optimization to this app
        battery = if (pm != null) !pm.isIgnoringBatteryOptimizations(context.packageName) else store.get("battery", false)
        // Saves the value from the system so the store matches it. When PowerManager is
        // unavailable, the stored value is simply written back unchanged.
        store.set("battery", battery)
    }
    Column(
        Modifier
            .fillMaxSize()
            .background(appColors().surface),
    ) {
        DarkHeader("AYARLAR", onBack = onBack)

        Column(
            Modifier
                .verticalScroll(rememberScrollState()),
        ) {
            SectionTitle("Genel Ayarlar")
            // Only Android 13 (TIRAMISU) and later have a runtime POST_NOTIFICATIONS permission.
            // On older releases, or when it is already granted, switching on sets the flag and
            // creates the channel directly; on API 31, for example, no dialog appears.
            SettingToggleRow(
                "Bildirim İzinleri",
                notifPerm,
                onToggle = { on ->
                    if (on && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
                        android.content.pm.PackageManager.PERMISSION_GRANTED
                    ) {
                        notifPermLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    } else {
                        notifPerm = on
                        store.set("notif", on)
                        if (on) alertNotifier.ensureChannel()
                    }
                },
            )
            SettingToggleRow(
                "Konum İzinleri",
                locationPerm,
                onToggle = { on ->
                    if (on) {
                        // Asks for both permissions together; the launcher's callback decides the
                        // final state from whichever are granted.
                        locationPermLauncher.launch(
                            arrayOf(
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                            ),
                        )
                    } else {
                        // Switching off only clears the stored flag and the screen state; this
                        // code does not revoke the system permission. The same holds for the
                        // microphone row.
                        locationPerm = false
                        store.set("location", false)
                    }
                },
            )
            SettingToggleRow(
                "Mikrofon İzni",
                micPerm,
                onToggle = { on ->
                    if (on) {
                        micPermLauncher.launch(Manifest.permission.RECORD_AUDIO)
                    } else {
                        micPerm = false
                        store.set("mic", false)
                    }
                },
                subtitle = "Sesli WhatsApp / saha notları için",
            )

            SectionTitle("Harita Ayarları")
            SettingToggleRow(
                "Koyu Harita",
                darkMap,
                onToggle = {
                    darkMap = it
                    store.set("dark_map", it)
                    android.widget.Toast.makeText(
                        context,
                        if (it) "Harita koyu modda; paneller açık kalır" else "Harita açık modda",
                        android.widget.Toast.LENGTH_SHORT,
                    ).show()
                },
                subtitle = "Yalnızca harita karanlık; liste ve butonlar beyaz kalır",
            )
            SettingToggleRow(
                "Konum odaklanması",
                focusLocation,
                { focusLocation = it; store.set("focus", it) },
                defaultOn = true,
                subtitle = "Haritada ixmerix konumunu merkeze alır",
            )
            SettingToggleRow("Müşteri Konumuna Yaklaş", zoomCustomer, { zoomCustomer = it; store.set("zoom_customer", it) }, true, "Teslimatta müşteri pinine yaklaşır")

            SectionTitle("Sipariş Ayarları")
            SettingToggleRow("Sipariş Bildirimleri SMS Olarak Gelsin", smsOrders, { smsOrders = it; store.set("sms", it) }, true)
            SettingToggleRow("Sipariş Bildirimlerini Tam Ekran Göster", fullscreenOrders, { fullscreenOrders = it; store.set("fullscreen", it) }, true)
            SettingToggleRow("Uygulama Açıkken Siparişi Otomatik Kabul et", autoAccept, { autoAccept = it; store.set("auto_accept", it) }, true)
            // Tapping the row calls onNotificationSounds, which does nothing by default. The label
            // uses the sound id read from the store at composition, resolved through
            // AlertSounds.byId.
            Row(Modifier.fillMaxWidth().padding(16.dp).clickable { onNotificationSounds() }, verticalAlignment = Alignment.CenterVertically) {
                Text("Bildirim Sesi Seçimi", Modifier.weight(1f))
                Text(AlertSounds.byId(store.alertSoundId()).title + " ▾", fontWeight = FontWeight.Bold)
            }

            SectionTitle("Diğer Ayarlar")
            SettingToggleRow(
                text = "Diğer Uygulamalar Üzerinde Çalış",
                checked = keepOnOtherApps,
                defaultOn = true,
                onToggle = { on ->
                    if (on) {
                        // Without the permission, this opens the system page and leaves
                        // keepOnOtherApps off. The toggle turns on only from a later tap after the
                        // grant, or from the entry check when the screen is opened again.
                        if (!Settings.canDrawOverlays(context)) {
                            openOverlaySettings(context)
                            android.widget.Toast.makeText(context, "Üstte çizim iznini açın", android.widget.Toast.LENGTH_LONG).show()
                        } else {
                            keepOnOtherApps = true
                            store.set("overlay", true)
                        }
                    } else {
                        keepOnOtherApps = false
                        store.set("overlay", false)
                    }
                },
            )
            SettingToggleRow(
                "Pil Optimizasyonu (Sağlıklı konum takibi için seçili olmamalı)",
                battery,
                onToggle = { on ->
                    if (on) {
                        // Turning the row on only records the flag; no system page is opened in
                        // this direction.
                        battery = true
                        store.set("battery", true)
                    } else {
                        // Switching off opens the system request to ignore optimization and marks
                        // the row off at once, without waiting for the user's answer. The next
                        // entry's effect replaces this with the PowerManager reading.
                        openBatterySettings(context)
                        battery = false
                        store.set("battery", false)
                        android.widget.Toast.makeText(context, "Pil optimizasyonunu kapatın", android.widget.Toast.LENGTH_LONG).show()
                    }
                },
                defaultOn = true,
            )

            SectionTitle("Navigasyon Ayarları")
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(16.dp)
                    .clickable {
                        // Alternates between two names. Any value other than "Google Maps",
                        // including "Yandex Maps", becomes "Google Maps" on the first tap, and the
                        // choice is saved.
                        navApp = if (navApp == "Google Maps") "Yandex Maps" else "Google Maps"
                        store.setNavApp(navApp)
                    },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("Navigasyon Uygulaması", Modifier.weight(1f))
                Text(navApp + " ▾", fontWeight = FontWeight.Bold)
            }

            SectionTitle(stringResource(R.string.api_server_section))
            Column(
                Modifier
                    .padding(horizontal = 16.dp, vertical = 8.dp)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(20.dp))
                    .background(slotSelectedBg)
                    .padding(14.dp),
            ) {
                // Read at composition; the copy button below builds its link from the same value.
                Text(
                    store.resolvedPreferredUrl(),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    stringResource(R.string.api_server_hint),
                    color = textSecondary,
                    fontSize = 11.sp,
                    modifier = Modifier.padding(top = 6.dp),
                )
            }

            SectionTitle("Versiyon Bilgileri")
            Row(
                Modifier
                    .padding(16.dp)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(20.dp))
                    .background(slotSelectedBg)
                    .padding(14.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Icon(Icons.Outlined.Info, contentDescription = null, tint = textSecondary)
                Text("Versiyon", Modifier.weight(1f).padding(start = 8.dp))
                // The build number shown here is the same release id used in the copied download
                // link.
                Text("v1.3.98 (104)", fontWeight = FontWeight.Bold)
            }
            Box(Modifier.padding(16.dp)) {
                // trimEnd removes every trailing slash, so a base ending in "//" loses both before
                // the path is added, avoiding a double slash. A blank base falls back to the fixed
                // host. getSystemService may return null, in which case nothing is copied and the
                // toast still shows.
                PillButton(
                    text = "Versiyon Linkini Kopyala",
                    color = headerDark,
                    onClick = {
                        val base = store.resolvedPreferredUrl().trimEnd('/')
                        val apkLink = if (base.isNotBlank()) {
                            "$base/api/v1/app/releases/104/download"
                        } else {
                            "https://releases.example/api/v1/app/releases/104/download"
                        }
                        val clipboard = context.getSystemService(android.content.ClipboardManager::class.java)
                        clipboard?.setPrimaryClip(ClipData.newPlainText("apk_download", apkLink))
                        android.widget.Toast.makeText(context, "İndirme linki kopyalandı", android.widget.Toast.LENGTH_SHORT).show()
                    },
                )
            }
            Text(
                "Uygulamanız Güncel",
                Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(bottom = 24.dp),
                color = textSecondary,
                fontSize = 12.sp,
            )
        }
    }
}

/**
 * Opens this app's overlay permission page, using the package URI. NEW_TASK lets startActivity
 * work from a non-Activity context. runCatching discards any exception, such as no activity
 * handling the intent, so the caller still shows its toast.
 */
private fun openOverlaySettings(context: Context) {
    runCatching {
        context.startActivity(
            Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:${context.packageName}"),
            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }
}

/**
 * Follows the same pattern for the system dialog that asks to exempt this package, named by the
 * data URI, from battery optimization. Any failure to start it is silently discarded.
 */
private fun openBatterySettings(context: Context) {
    runCatching {
        context.startActivity(
            Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {
                data = Uri.parse("package:${context.packageName}")
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            },
        )
    }
}
