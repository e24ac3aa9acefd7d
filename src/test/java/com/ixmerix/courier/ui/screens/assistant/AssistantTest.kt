/*
 * Opens the assistant from the profile and checks that a blank question is never sent. A real
 * question appears in the chat with the server's reply, which contains "Bu hafta". The stub's
 * recorded requests are then drained and counted by path to prove the blank one was never sent.
 */
package com.ixmerix.courier.ui.screens.assistant

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixmerix.courier.ui.screens.SignedInTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AssistantTest : SignedInTest() {

    @Test
    fun showsServerReplyAndRefusesEmptyQuestion() {
        openFromProfile("Yapay Zeka Asistanı", "YAPAY ZEKA ASİSTANI")
        waitText("Merhaba Ayşe, sana nasıl yardımcı olabilirim?")
        // Three spaces: blank after trimming, so nothing should be sent.
        compose.onNode(hasSetTextAction()).performTextInput("   ")
        compose.onNodeWithContentDescription("Gönder").performClick()

        compose.onNode(hasSetTextAction()).performTextInput("Bugün ne kadar kazandım?")
        compose.onNodeWithContentDescription("Gönder").performClick()
        waitText("Bugün ne kadar kazandım?")
        waitText("Bu hafta", substring = true)
        // Only the real question reached the server; the blank one was kept back.
        val asked = generateSequence { server.stub.server.takeRequest(0, TimeUnit.SECONDS) }
            .filter { it.path == "/api/v1/courier/assistant/ask" }.toList()
        // generateSequence stops at the first null from takeRequest with a zero timeout, so only
        // requests already recorded are read.
        assertEquals(1, asked.size)
    }
}
