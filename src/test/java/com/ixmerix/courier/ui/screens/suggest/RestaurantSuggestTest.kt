/*
 * Sends a restaurant suggestion without a name, expects the refusal message, then sends it
 * complete and checks that the stub stored both fields.
 */
package com.ixmerix.courier.ui.screens.suggest

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixmerix.courier.ui.screens.SignedInTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class RestaurantSuggestTest : SignedInTest() {

    /**
     * Finds the editable field whose text includes the placeholder, which is shown while the field
     * is empty.
     */
    private fun type(placeholder: String, text: String) =
        compose.onNode(hasSetTextAction() and hasText(placeholder)).performTextInput(text)

    @Test
    fun sendsSuggestionAndShowsServerRefusal() {
        openFromProfile("Restoran Öneri Formu", "RESTORAN ÖNERİ FORMU")
        type("Adres", "Moda Cad. No:5, Kadıköy")
        // Only the address is filled in. The expected message is the same as the stub's 422 text
        // for a missing name or address.
        click("Gönder")
        waitText("Restoran adı ve adres gerekli.")

        type("Restoran adı", "Çiya Sofrası")
        click("Gönder")
        waitText("Öneriniz alındı, teşekkürler.")
        // single() proves that the refused first attempt stored nothing.
        val sent = synchronized(server.stub.state) { server.stub.state.suggestions.single() }
        assertEquals("Çiya Sofrası", sent.get("restaurant_name").asString)
        assertEquals("Moda Cad. No:5, Kadıköy", sent.get("address").asString)
    }
}
