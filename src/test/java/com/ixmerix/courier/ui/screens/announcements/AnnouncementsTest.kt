/*
 * Opens announcements from the profile, checks a stub item's title, body and timestamp, then
 * empties the server list and expects the empty-state text.
 */
package com.ixmerix.courier.ui.screens.announcements

import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.JsonArray
import com.ixmerix.courier.ui.screens.SignedInTest
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AnnouncementsTest : SignedInTest() {

    @Test
    fun listsServerItemsOrSaysThereAreNone() {
        openFromProfile("Duyurular", "ŞİRKET DUYURULARI")
        waitText("Yeni vardiya düzeni")
        compose.onNodeWithText("Pazartesiden itibaren akşam vardiyası 17:00'de başlıyor.").assertExists()
        compose.onNodeWithText("2025-06-02 09:00").assertExists()
        back()

        // The stub state is locked while its announcements are replaced; reopening the row makes
        // the screen load again.
        synchronized(server.stub.state) { server.stub.state.tenant.add("announcements", JsonArray()) }
        click("Duyurular")
        waitText("Henüz duyuru yok.")
    }
}
