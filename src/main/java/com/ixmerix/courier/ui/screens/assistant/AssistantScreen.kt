/*
 * Renders a chat screen that greets the courier by first name, then passes typed questions to the
 * repository's assistant call and adds each question and reply to one shared message list. A
 * LaunchedEffect loads the profile, replaces the list with a single greeting and sets the ready
 * flag. send() ignores input until that flag is set and while a reply is pending. The sending flag
 * both gates send() and disables the send button, so send() starts at most one request at a time.
 * Replies and error messages go into the same list, which the LazyColumn draws as bubbles aligned
 * left or right.
 */
package com.ixmerix.courier.ui.screens.assistant

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.ixmerix.courier.IxmerixApp
import com.ixmerix.courier.core.AppResult
import com.ixmerix.courier.ui.components.AppCard
import com.ixmerix.courier.ui.components.DarkHeader
import com.ixmerix.courier.ui.theme.DsSpace
import com.ixmerix.courier.ui.theme.DsType
import com.ixmerix.courier.ui.theme.appColors
import kotlinx.coroutines.launch

/**
 * Yapay zeka asistanı — sohbet benzeri.
 *
 * Açılışta kuryenin `fullName`'inden yalnızca ilk ad çekilip selamlanır.
 * Mesaj gönderilince asistana sorulur; bekleme sürerken
 * gönder düğmesi devre dışı kalır.
 */
@Composable
fun AssistantScreen(onBack: () -> Unit) {
    val app = LocalContext.current.applicationContext as IxmerixApp
    val c = appColors()
    val scope = rememberCoroutineScope()

    // The LazyColumn observes this state list, so each add recomposes the list. It is remembered,
    // so it survives recomposition but not removal of the screen from composition.
    val lines = remember { mutableStateListOf<ChatLine>() }
    // Kept as the state object itself and read through .value. It stays false until the greeting
    // is in place, and send() returns early until then.
    var ready = remember { mutableStateOf(false) }
    var input by remember { mutableStateOf("") }
    // True from the moment a question is added until its reply or error is added.
    var sending by remember { mutableStateOf(false) }

    // Açılışta selamlama — ilk ad `fullName`'den.
    LaunchedEffect(Unit) {
        // An error from me() becomes null here, which leads to the fallback name below.
        val me = when (val r = app.container.courierRepository.me()) {
            is AppResult.Ok -> r.value
            is AppResult.Err -> null
        }
        // Takes the first whitespace-separated word, so "  Ayşe Nur Yılmaz " gives "Ayşe". A
        // failed lookup, a null name or a blank name falls back to "Ixmerix". A blank name splits to
        // [""], which `takeIf` rejects.
        val firstName = me?.fullName
            ?.trim()
            ?.split(Regex("\\s+"))
            ?.firstOrNull()
            ?.takeIf { it.isNotBlank() }
            ?: "Ixmerix"
        // Clearing first makes the greeting the only line when the effect runs.
        // LaunchedEffect(Unit) runs once each time this screen enters composition.
        lines.clear()
        lines.add(
            ChatLine(
                fromUser = false,
                text = "Merhaba $firstName, sana nasıl yardımcı olabilirim?"
            )
        )
        ready.value = true
    }

    fun send() {
        // Trimming means "  selam  " is sent and shown as "selam". Input made only of spaces is
        // rejected by the check below, and the field is not cleared.
        val q = input.trim()
        if (q.isBlank() || sending || !ready.value) return
        // The question is shown and the field cleared before the request starts, so neither waits
        // for the network.
        lines.add(ChatLine(fromUser = true, text = q))
        input = ""
        sending = true
        scope.launch {
            // A successful response whose reply is null shows a fixed fallback text. On error, the
            // repository's message is shown as an assistant line.
            when (val res = app.container.courierRepository.assistantAsk(q)) {
                is AppResult.Ok ->
                    lines.add(ChatLine(fromUser = false, text = res.value.reply ?: "Yanıt alınamadı."))
                is AppResult.Err ->
                    lines.add(ChatLine(fromUser = false, text = res.message))
            }
            // Runs after either branch, which enables the send button again and lets send() accept
            // the next question.
            sending = false
        }
    }

    Column(modifier = Modifier.fillMaxSize().background(c.background)) {
        DarkHeader(title = "YAPAY ZEKA ASİSTANI", onBack = onBack)

        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .padding(DsSpace.screen),
            verticalArrangement = Arrangement.spacedBy(DsSpace.tight)
        ) {
            // Each ChatLine becomes one row, and fromUser chooses its side, card colour and text
            // colour.
            items(lines) { line ->
                Row(modifier = Modifier.fillMaxWidth()) {
                    // Each message takes 85% of the width: user messages sit on the right, behind a
                    // 15% spacer, and replies on the left.
                    if (line.fromUser) Spacer(modifier = Modifier.weight(0.15f))
                    AppCard(
                        color = if (line.fromUser) c.brand else c.surface,
                        modifier = Modifier.weight(0.85f)
                    ) {
                        Text(
                            text = line.text,
                            style = DsType.caption,
                            color = if (line.fromUser) c.onBrand else c.textPrimary
                        )
                    }
                    if (!line.fromUser) Spacer(modifier = Modifier.weight(0.15f))
                }
            }
        }

        // Mesaj yazma alanı.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(c.surface)
                .padding(horizontal = DsSpace.tight, vertical = DsSpace.tight),
            verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
        ) {
            // The field only updates input as the user types. Sending happens through the button.
            OutlinedTextField(
                value = input,
                onValueChange = { input = it },
                modifier = Modifier.weight(1f),
                placeholder = {
                    Text("Mesaj yaz…", style = DsType.caption, color = c.textSecondary)
                },
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = c.textPrimary,
                    unfocusedTextColor = c.textPrimary,
                    focusedContainerColor = c.inputFill,
                    unfocusedContainerColor = c.inputFill,
                    cursorColor = c.accent,
                    focusedBorderColor = c.accent,
                    unfocusedBorderColor = c.divider
                )
            )
            // Only sending disables the button. Blank input and the not-yet-ready state are
            // filtered inside send() instead, so a tap in those cases does nothing.
            IconButton(
                onClick = { send() },
                enabled = !sending
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Outlined.Send,
                    contentDescription = "Gönder",
                    tint = c.textPrimary
                )
            }
        }
    }
}
