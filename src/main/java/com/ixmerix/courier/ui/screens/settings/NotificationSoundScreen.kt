/*
 * Shows every tone in AlertSounds.all as a scrollable list. The row whose id matches the stored
 * choice gets a bold title and a check mark, and the user can pick or preview any tone. A tap on a
 * row updates local state, saves the id to the settings store and asks the notifier for that
 * tone's channel, in that order. The play button only calls preview and changes nothing. The store
 * and the notifier both come from the application's container.
 */
package com.ixmerix.courier.ui.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixmerix.courier.IxmerixApp
import com.ixmerix.courier.notify.AlertSounds
import com.ixmerix.courier.ui.components.DarkHeader
import com.ixmerix.courier.ui.theme.accentAmber
import com.ixmerix.courier.ui.theme.accentGreen
import com.ixmerix.courier.ui.theme.appColors
import com.ixmerix.courier.ui.theme.textPrimary
import com.ixmerix.courier.ui.theme.textSecondary

/**
 * Bildirim sesi seçim ekranı. Kullanıcı uygulamanın sunduğu ton listesinden
 * birini seçer; her satırdaki ▶ düğmesiyle dinleyebilir. Seçim SettingsStore'a
 * yazılır ve bildirim kanalı o sese göre kurulur.
 */
@Composable
fun NotificationSoundScreen(onBack: () -> Unit) {
    // The cast throws if the application class is not IxmerixApp. The container is reached through
    // it.
    val app = LocalContext.current.applicationContext as IxmerixApp
    // The store is read only once, to seed the selection, and written on each tap.
    val store = app.container.settingsStore
    val notifier = app.container.orderAlerts.notifier
    // remember has no key, so the store is read only on the first composition. A change made to
    // the store elsewhere while this screen is shown is not picked up. If the stored id matches no
    // sound, no row is marked.
    var selected by remember { mutableStateOf(store.alertSoundId()) }

    Column(Modifier.fillMaxSize().background(appColors().surface)) {
        DarkHeader(title = "BİLDİRİM SESİ", onBack = onBack)
        Text(
            "Yeni sipariş geldiğinde çalacak sesi seçin. Seçim kaydedilir ve sistem bildiriminde kullanılır.",
            modifier = Modifier.padding(16.dp),
            color = textSecondary, fontSize = 13.sp,
        )
        Column(Modifier.verticalScroll(rememberScrollState())) {
            AlertSounds.all.forEach { sound ->
                val active = selected == sound.id
                Row(
                    Modifier.fillMaxWidth()
                        .clickable {
                            // Setting the state first makes the bold title and the check mark move
                            // to the tapped row. Tapping the row that is already selected still
                            // saves the id again and calls ensureChannel again.
                            selected = sound.id
                            store.setAlertSoundId(sound.id)
                            // Android bir kanalın sesini SONRADAN değiştirmeye izin vermediği
                            // için yeni sese ait kanalı baştan kur.
                            notifier.ensureChannel(sound.id)
                        }
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Weight 1f gives the text all the width that is left, which keeps the play
                    // button and the check mark at the right edge.
                    Column(Modifier.weight(1f)) {
                        Text(
                            sound.title,
                            color = textPrimary, fontSize = 16.sp,
                            fontWeight = if (active) FontWeight.Bold else FontWeight.Normal,
                        )
                        Text(sound.hint, color = textSecondary, fontSize = 12.sp)
                    }
                    // The button handles its own tap, so a preview never changes the selection or
                    // the saved id.
                    IconButton(onClick = { notifier.preview(sound.id) }) {
                        Icon(Icons.Outlined.PlayArrow, contentDescription = "Dinle", tint = accentAmber)
                    }
                    // Other rows leave no space for the icon, so their text column is wider by the
                    // icon's width.
                    if (active) {
                        Icon(Icons.Outlined.CheckCircle, contentDescription = "Seçili", tint = accentGreen)
                    }
                }
            }
        }
    }
}
