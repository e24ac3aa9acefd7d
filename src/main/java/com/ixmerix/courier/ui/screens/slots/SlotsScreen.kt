/*
 * Renders a slot-picking screen with a week of day chips, three tabs, a fixed list of half-hour
 * slots that can be toggled, a selection counter and a save button. The chosen day, tab and
 * selected start times are remembered local state. The view model built from the app container
 * supplies the creating flag, the error and the saved items. Taps call its reload and create
 * methods. Saving pairs each selected row's start and end with the chosen day and passes the list
 * to create, and the third tab swaps the local list for the server's items.
 */
package com.ixmerix.courier.ui.screens.slots

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Place
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixmerix.courier.IxmerixApp
import com.ixmerix.courier.core.slotStatusLabel
import com.ixmerix.courier.ui.components.ErrorText
import com.ixmerix.courier.ui.theme.accentGreen
import com.ixmerix.courier.ui.theme.appColors
import com.ixmerix.courier.ui.theme.headerDark
import com.ixmerix.courier.ui.theme.textSecondary
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale

/**
 * Takes no parameters and gets its own view model, so it can be placed in any host whose
 * application context is IxmerixApp.
 */
@Composable
fun SlotsScreen() {
    // The cast throws if the application class is not IxmerixApp.
    val app = LocalContext.current.applicationContext as IxmerixApp
    // viewModel keeps one instance per owner across recompositions, so the factory only runs when
    // no instance exists yet.
    val vm: SlotsViewModel = viewModel(factory = SlotsViewModel.factory(app.container))
    // Collection pauses while the lifecycle is below started, so state changes made in the
    // background appear on return.
    val state by vm.state.collectAsStateWithLifecycle()

    // Today plus the next six days, computed once. Because it is remembered, the list does not
    // roll forward at midnight while the screen stays composed.
    val days = remember { List(7) { LocalDate.now().plusDays(it.toLong()) } }
    // Index into days, so 0 is today.
    var selectedDay by remember { mutableIntStateOf(0) }
    // Starts on the middle tab. Tabs 0 and 1 both show the local slot list, and only tab 2
    // switches the content.
    var tab by remember { mutableIntStateOf(1) }
    // Selection is keyed by a slot's start string and starts with the hot 11:00 row. Changing the
    // day keeps it, so the same hours are saved for whichever day is picked.
    var selectedSlots by remember { mutableStateOf(setOf("11:00")) }
    // Rebuilt on each recomposition with fixed values. Start and end must be HH:mm strings because
    // iso parses them with LocalTime.parse, and the last argument marks a row as hot.
    val slots = listOf(
        VisualSlot("09:30","10:00","₺45","₺26.5",false), VisualSlot("10:00","10:30","₺45","₺26.5",false),
        VisualSlot("10:30","11:00","₺48","₺26.5",false), VisualSlot("11:00","11:30","₺52","₺28",true),
        VisualSlot("11:30","12:00","₺52","₺28",true), VisualSlot("12:00","12:30","₺50","₺27",false),
        VisualSlot("12:30","13:00","₺50","₺27",false)
    )

    Column(Modifier.fillMaxSize().background(appColors().surface)) {

        Row(Modifier.fillMaxWidth().statusBarsPadding().padding(16.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Outlined.Place, null); Text("Merkezefendi", Modifier.padding(start = 6.dp), fontWeight = FontWeight.Bold); Text(" ▾", color = textSecondary)
            }
            // Only the view model reloads here, and the local selection is left as it is.
            Row(Modifier.clickable { vm.reload() }, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Outlined.Refresh, null, modifier = Modifier.size(18.dp)); Text("Sayfayı Yenile", modifier = Modifier.padding(start = 4.dp), fontSize = 12.sp)
            }
        }

        LazyRow(contentPadding = PaddingValues(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            itemsIndexed(days) { index, day ->
                val selected = selectedDay == index
                // The border and background both use the 12dp shape so the tint stays inside the
                // outline. A tap only changes selectedDay.
                Column(Modifier.border(1.dp, if (selected) headerDark else Color(0xFFE0E0E0), RoundedCornerShape(12.dp)).background(if (selected) Color(0xFFF8FAF6) else Color.White, RoundedCornerShape(12.dp)).clickable { selectedDay = index }.padding(horizontal = 16.dp, vertical = 10.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    // Day names use Turkish short forms regardless of the device locale.
                    Text(day.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale("tr")), fontWeight = FontWeight.Bold, color = if (selected) headerDark else textSecondary)
                    Text("${day.dayOfMonth}", fontWeight = FontWeight.Bold)
                }
            }
        }

        Row(Modifier.fillMaxWidth().padding(top = 12.dp), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.Top) {
            // The position in this list is the tab value, so reordering it changes which tab shows
            // saved slots.
            listOf("Diğer Saatler","Tüm Saatler","Kayıtlı Saatler").forEachIndexed { i, t ->
                Column(Modifier.clickable { tab = i }.padding(vertical = 8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    // Only the middle tab gets the clock icon.
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) { if (i == 1) Icon(Icons.Outlined.Schedule, null, modifier = Modifier.size(14.dp).padding(end = 2.dp)); Text(t, fontSize = 13.sp, fontWeight = if (tab == i) FontWeight.Bold else FontWeight.Normal) }
                    // A transparent bar under unselected tabs keeps every tab the same height.
                    Box(Modifier.padding(top = 6.dp).size(width = 72.dp, height = 3.dp).background(if (tab == i) headerDark else Color.Transparent))
                }
            }
        }

        Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Text("Alevli saatlerden en fazla 8 slot seçebilirsin", Modifier.weight(1f), color = textSecondary, fontSize = 12.sp)
            // Shows the selection size over a fixed 8, for example 2/8 after both hot rows are
            // picked.
            Text("${selectedSlots.size}/8", color = accentGreen, fontWeight = FontWeight.Bold)
        }
        // Eight equal segments, with the first selectedSlots.size of them green. With 2 selected,
        // segments 0 and 1 are filled, and any size of 8 or more fills all of them.
        Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) { repeat(8) { i -> Box(Modifier.weight(1f).size(width = 0.dp, height = 6.dp).clip(RoundedCornerShape(4.dp)).background(if (i < selectedSlots.size) accentGreen else Color(0xFFE0E0E0))) } }
        // Each selected hour is sent for the chosen day as an ISO date-time in the device's zone.
        fun iso(time: String) = days[selectedDay].atTime(LocalTime.parse(time)).atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
        // The pairs follow slot-list order, not tap order. For example, 11:00 on the chosen day in
        // a zone at offset +03:00 becomes that date with T11:00:00+03:00. The button stays
        // disabled while a create is running or nothing is selected.
        Button(onClick = { vm.create(slots.filter { it.start in selectedSlots }.map { iso(it.start) to iso(it.end) }) }, enabled = !state.creating && selectedSlots.isNotEmpty(), modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 12.dp), colors = ButtonDefaults.buttonColors(containerColor = accentGreen)) { Text("Kaydet", fontWeight = FontWeight.Bold) }

        // Shows the view model's current error above the list.
        ErrorText(state.error)
        // weight(1f) gives the list the remaining height so only it scrolls. Server item ids are
        // used as lazy keys and must be unique, because the lazy list rejects duplicate keys.
        LazyColumn(Modifier.weight(1f).padding(top = 8.dp), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // "Kayıtlı Saatler" lists the courier's own slots from the server.
            if (tab == 2) items(state.items, key = { it.id }) { slot ->
                Row(Modifier.fillMaxWidth().border(1.dp, Color(0xFFE0E0E0), RoundedCornerShape(10.dp)).padding(horizontal = 12.dp, vertical = 10.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                    // The start keeps its date and hour and minute, with T replaced by a space.
                    // The end keeps only the five characters after T. So a pair with times
                    // 11:00:00 and 11:30:00 reads date 11:00 - 11:30, and a null side shows a
                    // dash.
                    Text("${slot.startsAt?.replace('T', ' ')?.take(16) ?: "-"} - ${slot.endsAt?.substringAfter('T')?.take(5) ?: "-"}", fontWeight = FontWeight.Bold, color = headerDark)
                    // The status text comes from slotStatusLabel rather than the raw status.
                    Text(slotStatusLabel(slot.status), color = textSecondary, fontSize = 12.sp)
                }
            } else itemsIndexed(slots) { index, slot ->
                val selected = slot.start in selectedSlots
                // Order matters: the first row keeps its own color whatever its state, then
                // rows that are not hot stay white even if their start is in the selection, and only
                // then does selection turn a row green.
                val bg = when { index == 0 -> Color(0xFF1FBECE); !slot.hot -> Color.White; selected -> accentGreen; else -> Color.White }
                // White text matches the first row's fixed color and the green of selected rows.
                val textColor = if (index == 0 || selected) Color.White else headerDark
                // The set is copied before toggling so a new object is assigned and Compose sees
                // the change. add returns false when the start is already present, so the same tap
                // removes it. Rows that are not hot ignore taps.
                Row(Modifier.fillMaxWidth().alpha(if (slot.hot) 1f else 0.45f).border(1.dp, bg, RoundedCornerShape(10.dp)).background(bg, RoundedCornerShape(10.dp)).clickable(enabled = slot.hot) { selectedSlots = selectedSlots.toMutableSet().apply { if (!add(slot.start)) remove(slot.start) } }.padding(horizontal = 12.dp, vertical = 10.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                    // A check icon marks selected rows, and the others show a clock.
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) { Icon(if (selected) Icons.Outlined.CheckCircle else Icons.Outlined.Schedule, null, tint = textColor, modifier = Modifier.size(16.dp)); Text("${slot.start} - ${slot.end}", modifier = Modifier.padding(start = 6.dp), fontWeight = FontWeight.Bold, color = textColor) }
                    // The second fee is drawn smaller, with the Önerilen caption on a new line
                    // under it.
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) { Text(slot.openFee, fontWeight = FontWeight.Bold, color = textColor); Text("  ${slot.multiFee}\nÖnerilen", fontSize = 9.sp, color = textColor) }
                }
            }
        }

    }
}
