/*
 * Runs Robolectric Compose tests of the slots screen. A slot written straight into the stub state
 * appears in the saved list only after a reload. In the all-hours view, a selected/total counter
 * shows that only hot hours can be chosen. Saving chosen hours for a day stores half-hour slots on
 * the stub, and saving the same hours again shows the server's overlap refusal.
 */
package com.ixmerix.courier.ui.screens.slots

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.JsonObject
import com.ixmerix.courier.ui.screens.SignedInTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import java.time.LocalDate

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class SlotsTest : SignedInTest() {

    @Test
    fun listsServerSlotsAfterReloadAndSelectsOnlyHotHours() {
        tab("Slotlar")
        waitText("Sayfayı Yenile")
        val state = server.stub.state
        // The stub's dispatcher changes this state on server threads under the same lock, so
        // direct edits take it too.
        synchronized(state) {
            state.createSlot("c-1", JsonObject().apply {
                addProperty("starts_at", "2025-06-05T10:00:00+03:00")
                addProperty("ends_at", "2025-06-05T14:00:00+03:00")
            })
        }
        // Until the page is reloaded, the new slot exists only on the server.
        compose.onNodeWithText("Sayfayı Yenile").performClick()
        compose.onNodeWithText("Kayıtlı Saatler").performClick()
        waitText("2025-06-05 10:00 - 14:00")
        compose.onNodeWithText("2025-06-02 09:00 - 17:00").assertExists()

        compose.onNodeWithText("Tüm Saatler").performClick()
        compose.onNodeWithText("1/8").assertExists()
        // The counter goes from 1/8 to 2/8, so it counts chosen hours.
        compose.onNodeWithText("11:30 - 12:00").performClick()
        compose.onNodeWithText("2/8").assertExists()
        // Not a hot hour: the tap changes nothing.
        compose.onNodeWithText("12:00 - 12:30").performClick()
        compose.onNodeWithText("2/8").assertExists()
    }

    @Test
    fun savesChosenHoursForTheChosenDayAndShowsRefusal() {
        tab("Slotlar")
        waitText("Sayfayı Yenile")
        // The day two days ahead is picked by tapping its day-of-month number.
        val day = LocalDate.now().plusDays(2)
        compose.onNodeWithText("${day.dayOfMonth}").performClick()
        // This tap leads to two stored slots, at 11:00 and 11:30, so 11:00 - 11:30 must already
        // have been chosen, which matches the 1/8 seen first.
        compose.onNodeWithText("11:30 - 12:00").performClick()
        compose.onNodeWithText("Kaydet").performClick()
        compose.onNodeWithText("Kayıtlı Saatler").performClick()
        waitText("$day 11:00 - 11:30")
        compose.onNodeWithText("$day 11:30 - 12:00").assertExists()
        // Only courier c-1's slots are read, under the state lock.
        val stored = synchronized(server.stub.state) { server.stub.state.slots.filter { it.get("courier_id").asString == "c-1" } }
        // take(16) cuts "2025-06-07T11:00:00+03:00" down to "2025-06-07T11:00". takeLast(2) skips
        // any earlier slots of the courier.
        assertEquals(listOf("${day}T11:00", "${day}T11:30"), stored.map { it.get("starts_at").asString.take(16) }.takeLast(2))

        // The same hours again overlap what is stored: the server's refusal shows.
        compose.onNodeWithText("Tüm Saatler").performClick()
        // The stub's createSlot counts two ranges as overlapping when each starts before the other
        // ends. It answers 409 with the text awaited below.
        compose.onNodeWithText("Kaydet").performClick()
        waitText("Bu saatlerde zaten bir slotun var.")
    }
}
