package com.ixmerix.courier.ui.screens.assistant

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixmerix.courier.ui.screens.SignedInTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AssistantTest : SignedInTest() {

    @Test
    fun showsServerReplyAndRefusesEmptyQuestion() {
        openFromProfile("Yapay Zeka Asistanı", "YAPAY ZEKA ASİSTANI")
        waitText("Merhaba Ayşe, sana nasıl yardımcı olabilirim?")
        compose.onNode(hasSetTextAction()).performTextInput("   ")
        compose.onNodeWithContentDescription("Gönder").performClick()
        compose.waitForIdle()
        assertEquals(0, compose.onAllNodesWithText("Soru boş olamaz.").fetchSemanticsNodes().size)

        compose.onNode(hasSetTextAction()).performTextInput("Bugün ne kadar kazandım?")
        compose.onNodeWithContentDescription("Gönder").performClick()
        waitText("Bugün ne kadar kazandım?")
        waitText("Bu hafta", substring = true)
    }
}
