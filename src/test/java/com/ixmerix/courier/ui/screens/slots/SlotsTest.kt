package com.ixmerix.courier.ui.screens.slots

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.JsonObject
import com.ixmerix.courier.ui.screens.SignedInTest
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class SlotsTest : SignedInTest() {

    @Test
    fun listsServerSlotsAfterReloadAndSelectsOnlyHotHours() {
        tab("Slotlar")
        waitText("Sayfayı Yenile")
        val state = server.stub.state
        synchronized(state) {
            state.createSlot("c-1", JsonObject().apply {
                addProperty("starts_at", "2025-06-05T10:00:00+03:00")
                addProperty("ends_at", "2025-06-05T14:00:00+03:00")
            })
        }
        compose.onNodeWithText("Sayfayı Yenile").performClick()
        compose.onNodeWithText("Kayıtlı Saatler").performClick()
        waitText("2025-06-05 10:00 - 14:00")
        compose.onNodeWithText("2025-06-02 09:00 - 17:00").assertExists()

        compose.onNodeWithText("Tüm Saatler").performClick()
        compose.onNodeWithText("1/8").assertExists()
        compose.onNodeWithText("11:30 - 12:00").performClick()
        compose.onNodeWithText("2/8").assertExists()
        // Not a hot hour: the tap changes nothing.
        compose.onNodeWithText("12:00 - 12:30").performClick()
        compose.onNodeWithText("2/8").assertExists()
    }
}
