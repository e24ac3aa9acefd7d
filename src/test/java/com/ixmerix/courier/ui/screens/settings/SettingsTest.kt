/*
 * Runs Robolectric Compose tests of the settings screen. A switch's value must reach settingsStore
 * and survive recreation of the activity. The dark-map switch must change the style URL of the
 * home screen's map. Copying the version link must put the stub's release download URL on the
 * clipboard. The helpers find a switch by the row of its label and walk the view tree for
 * MapViews.
 */
package com.ixmerix.courier.ui.screens.settings

import android.content.ClipboardManager
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixmerix.courier.ui.screens.SignedInTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.maps.MapView
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class SettingsTest : SignedInTest() {

    /** The switch on the same row as [label]. */
    private fun switch(label: String): SemanticsNodeInteraction {
        // Scrolling first brings the label into view, so its bounds are real. Only its vertical
        // centre is kept.
        val y = compose.onNodeWithText(label).performScrollTo().fetchSemanticsNode().boundsInRoot.center.y
        // Any toggleable node whose top-to-bottom span contains that y counts as on the row. For
        // example, a label centred at y=540 matches a switch spanning 520..560. More than one
        // toggleable on the row would make onNode fail.
        return compose.onNode(isToggleable() and SemanticsMatcher("on the row of $label") { y in it.boundsInRoot.top..it.boundsInRoot.bottom })
    }

    /**
     * Collects MapViews depth-first. MapView is tested before ViewGroup because MapLibre's MapView
     * is itself a FrameLayout, and would otherwise be searched only for children.
     */
    private fun View.mapViews(): List<MapView> = when (this) {
        is MapView -> listOf(this)
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).mapViews() }
        else -> emptyList()
    }

    @Test
    fun togglePersistsAcrossActivityRestart() {
        openFromProfile("Ayarlar", "AYARLAR")
        val label = "Uygulama Açıkken Siparişi Otomatik Kabul et"
        switch(label).performClick()
        // The default passed is true, so reading false proves the click stored a value.
        assertFalse(server.app.container.settingsStore.get("auto_accept", true))
        // Recreation rebuilds the activity, so the switch can only show off if it reads the stored
        // value.
        compose.activityRule.scenario.recreate()
        waitText("AYARLAR")
        switch(label).assertIsOff()
    }

    @Test
    fun darkMapSwitchesTheMapStyle() {
        openFromProfile("Ayarlar", "AYARLAR")
        switch("Koyu Harita").performClick()
        back()
        tab("Ana Ekran")
        compose.waitUntil(10_000) {
            // The style stays null until it loads, hence the safe calls inside the 10 s wait.
            compose.activity.window.decorView.mapViews().any { it.map.style?.uri?.contains("dark-matter") == true }
        }
    }

    @Test
    fun versionLinkIsCopied() {
        openFromProfile("Ayarlar", "AYARLAR")
        click("Versiyon Linkini Kopyala")
        val clip = server.app.getSystemService(ClipboardManager::class.java).primaryClip!!
        // The expected link is built the way the stub's checkUpdate builds apk_url: the base URL,
        // then the release download path.
        assertEquals(server.stub.baseUrl.trimEnd('/') + "/api/v1/app/releases/104/download", clip.getItemAt(0).text.toString())
    }
}
