/*
 * Shows company announcements loaded once from the courier repository. A LaunchedEffect calls
 * announcements() and writes the result into three remembered states: items, loading and error.
 * The body then picks one view from them in a fixed order: a spinner, the error message, an empty
 * notice, or a lazy list of cards drawn by announcementItem.
 */
package com.ixmerix.courier.ui.screens.announcements

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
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
import com.ixmerix.courier.IxmerixApp
import com.ixmerix.courier.core.AppResult
import com.ixmerix.courier.data.remote.dto.AnnouncementItemDto
import com.ixmerix.courier.ui.components.DarkHeader
import com.ixmerix.courier.ui.theme.AppColors
import com.ixmerix.courier.ui.theme.DsRadius
import com.ixmerix.courier.ui.theme.DsSpace
import com.ixmerix.courier.ui.theme.DsType
import com.ixmerix.courier.ui.theme.appColors

@Composable
fun AnnouncementsScreen(onBack: () -> Unit) {
    // The cast throws if the application object is not an IxmerixApp, because it uses a plain `as`
    // rather than `as?`.
    val app = LocalContext.current.applicationContext as IxmerixApp
    val c = appColors()
    var items by remember { mutableStateOf<List<AnnouncementItemDto>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, so the fetch runs once when the screen enters composition and is cancelled if
    // the screen leaves before it finishes.
    LaunchedEffect(Unit) {
        when (val res = app.container.courierRepository.announcements()) {
            is AppResult.Ok -> {
                items = res.value.items
                error = null
            }
            is AppResult.Err -> error = res.message
        }
        // Reached after either result branch, so the spinner then gives way to the error message
        // or the list.
        loading = false
    }

    Column(Modifier.fillMaxSize().background(c.background)) {
        DarkHeader(title = "ŞİRKET DUYURULARI", onBack = onBack)
        // The error branch comes before the emptiness check, so a failed load shows its message
        // rather than the "no announcements" text.
        when {
            loading -> Column(
                Modifier.fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                CircularProgressIndicator(color = c.accent)
            }
            // `error` is a delegated property, so Kotlin cannot smart-cast it from the branch
            // condition; the elvis operator supplies a non-null String.
            error != null -> Text(
                error ?: "",
                modifier = Modifier.padding(DsSpace.screen),
                color = c.danger,
                style = DsType.bodyRegular,
            )
            items.isEmpty() -> Text(
                "Henüz duyuru yok.",
                modifier = Modifier.padding(DsSpace.screen),
                color = c.textSecondary,
                style = DsType.bodyRegular,
            )
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize().padding(DsSpace.screen),
                verticalArrangement = Arrangement.spacedBy(DsSpace.gap),
            ) {
                // The item key uses id, falls back to title, and then to an empty string.
                items(items, key = { it.id ?: it.title ?: "" }) { item ->
                    announcementItem(item, c)
                }
            }
        }
    }
}

/** A card with the announcement's title, body and date ("yyyy-MM-dd HH:mm" from the raw ISO value). */
@Composable
private fun announcementItem(item: AnnouncementItemDto, c: AppColors) {
    Column(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(DsRadius.card))
            .background(c.surface)
            .padding(DsSpace.card),
    ) {
        Text(item.title.orEmpty(), style = DsType.section, color = c.textPrimary)
        // A null body, or one that is only whitespace, adds no body text to the card.
        item.body?.takeIf { it.isNotBlank() }?.let {
            Text(it, style = DsType.bodyRegular, color = c.textPrimary, modifier = Modifier.padding(top = DsSpace.tight))
        }
        item.createdAt?.let {
            // Replacing 'T' with a space and keeping 16 characters turns "yyyy-MM-ddTHH:mm:ss..."
            // into "yyyy-MM-dd HH:mm". This drops the seconds and any zone suffix without
            // converting the time. A shorter string is shown whole.
            Text(it.replace('T', ' ').take(16), style = DsType.meta, color = c.textSecondary, modifier = Modifier.padding(top = DsSpace.tight))
        }
    }
}
