/*
 * Drives IxmerixNavHost through MainActivity against the stub server. The rule chain starts the
 * stub, logs in and turns settlement off locally before the activity starts. Tests wait for home
 * to apply the server's policy before changing it, then change policy through the stub so tab
 * lists and selection react. Back presses go through the activity's dispatcher to check that tab
 * history doesn't pile up and that logging out leaves nothing under login.
 */
package com.ixmerix.courier.ui.navigation

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixmerix.courier.MainActivity
import com.ixmerix.courier.data.remote.dto.AppPolicyDto
import com.ixmerix.courier.testing.StubServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The bottom bar, the tab back stack and the guards of IxmerixNavHost, driven through MainActivity. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class NavigationTest {
    // Settlement starts off locally, so the home screen's first load is seen applying the server's policy.
    private val env = StubServerRule { login(); app.container.settingsStore.applyPolicy(AppPolicyDto(modules = mapOf("settlement" to false))) }
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * env is the outer rule, so the stub and login are ready before the activity launches.
     */
    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(env).around(compose)

    /**
     * Requiring the Tab role keeps screen text with the same label from matching.
     */
    private fun tab(label: String) = compose.onNode(hasText(label) and isTab)

    /**
     * Tab labels in semantics order, each node's text parts joined into one string.
     */
    private fun tabLabels() = compose.onAllNodes(isTab).fetchSemanticsNodes()
        .map { it.config[SemanticsProperties.Text].joinToString() }

    /** Waits until home has loaded and applied the tenant's policy, so later changes are not undone by it. */
    private fun awaitServerPolicy() = compose.waitUntil(10_000) { compose.waitForIdle(); env.app.container.settingsStore.tenantPolicy.value.settlement }

    /**
     * Back is sent on the UI thread because the dispatcher calls into the activity's callbacks.
     */
    private fun back() = compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun bottomBarShowsAllowedTabsAndSwitchesWithoutStacking() {
        awaitServerPolicy()
        // Pool mode with settlement off gives four tabs: Bekleyen and Atanan replace Slotlar and
        // Siparişler, and Kazançlar is gone.
        env.policy { getAsJsonObject("modules").addProperty("settlement", false); addProperty("pool_mode", true) }
        compose.waitForIdle()
        assertEquals(listOf("Ana Ekran", "Bekleyen", "Atanan", "Profil"), tabLabels())

        // The reverse gives five tabs, Kazançlar included.
        env.policy { getAsJsonObject("modules").addProperty("settlement", true); addProperty("pool_mode", false) }
        compose.waitForIdle()
        assertEquals(listOf("Ana Ekran", "Slotlar", "Siparişler", "Kazançlar", "Profil"), tabLabels())

        // Five tab switches end on Profil; only the home root should remain beneath it.
        listOf("Siparişler", "Profil", "Kazançlar", "Siparişler", "Profil").forEach { tab(it).performClick() }
        tab("Profil").assertIsSelected()
        // One back leaves the tab for home, the next leaves the app: no tab history piles up.
        back()
        tab("Ana Ekran").assertIsSelected()
        back()
        assertTrue(compose.activity.isFinishing)
    }

    @Test
    fun leavesTabThatPolicyNoLongerAllows() {
        awaitServerPolicy()
        tab("Kazançlar").performClick()
        // Settlement turned off while Kazançlar is selected must move the selection to home and
        // drop the tab.
        env.policy { getAsJsonObject("modules").addProperty("settlement", false) }
        compose.waitForIdle()
        tab("Ana Ekran").assertIsSelected()
        compose.onAllNodes(hasText("Kazançlar") and isTab).assertCountEquals(0)

        tab("Slotlar").performClick()
        // Turning pool mode on while Slotlar is selected moves the selection to its pool
        // counterpart, Bekleyen.
        env.policy { addProperty("pool_mode", true) }
        compose.waitForIdle()
        tab("Bekleyen").assertIsSelected()
    }

    @Test
    fun loggedOutUserLandsOnLogin() {
        compose.waitForText("Ana Ekran")
        tab("Profil").performClick()
        // Clearing the stored session while signed in must send the app to the login screen.
        env.app.container.sessionStore.clear()
        compose.waitForText("Giriş Yap")
        // Nothing signed-in stays below login.
        back()
        assertTrue(compose.activity.isFinishing)
    }
}
