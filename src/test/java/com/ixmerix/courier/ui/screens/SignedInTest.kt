/*
 * Base class for screen tests that start MainActivity signed in as the seed courier against the
 * stub. Rule order 0 starts the stub and logs in, and order 2 launches the activity. Order 1 stays
 * free for subclasses, such as HomeScreenTest's setup, that must run between them. The helpers
 * wait up to 10 seconds for text and navigate from home through the bottom bar or profile rows, so
 * subclasses only describe screen content.
 */
package com.ixmerix.courier.ui.screens

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.ixmerix.courier.MainActivity
import com.ixmerix.courier.testing.StubServerRule
import org.junit.Rule

/** MainActivity started against the API replacement with the seed courier (Ayşe Yılmaz) signed in. */
abstract class SignedInTest {
    @get:Rule(order = 0) val server = StubServerRule { login() }
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    fun waitText(text: String, substring: Boolean = false) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Scrolls first so rows below the fold can be clicked.
     */
    fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /**
     * Presses the screen's own Geri button rather than the system back.
     */
    fun back() = compose.onNodeWithContentDescription("Geri").performClick()

    /** Home's first load applies the server's policy (seeded with verticals); a policy change made before it would be undone. */
    fun awaitHomePolicy() = compose.waitUntil(10_000) {
        // Idling on each check lets the pending policy reply land before the condition is read.
        compose.waitForIdle(); server.app.container.settingsStore.tenantPolicy.value.verticals.isNotEmpty()
    }

    /** From home to a bottom-bar tab. */
    fun tab(label: String) {
        waitText("Ana Ekran")
        compose.onNodeWithText(label).performClick()
    }

    /** From home to the profile, then through one of its rows to [row]'s screen. */
    fun openFromProfile(row: String, header: String) {
        tab("Profil")
        waitText("Ayşe Yılmaz")
        click(row)
        waitText(header)
    }
}
