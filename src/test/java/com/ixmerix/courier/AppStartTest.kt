/*
 * Launches the real MainActivity against the stub server and passes once the "Şifremi unuttum"
 * text from the login screen appears.
 */
package com.ixmerix.courier

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixmerix.courier.testing.StubServerRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The real IxmerixApp and MainActivity start against the API replacement and reach the login screen. */
@RunWith(AndroidJUnit4::class)
class AppStartTest {
    /**
     * Order 0 makes the stub the outer rule, so it is running before the activity launches and
     * stays up until the activity is torn down.
     */
    @get:Rule(order = 0) val server = StubServerRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun loggedOutStartShowsSplashThenLogin() {
        // This waits up to 15 seconds so the splash and the navigation to login can finish.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("Şifremi unuttum").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Şifremi unuttum").assertExists()
    }
}
