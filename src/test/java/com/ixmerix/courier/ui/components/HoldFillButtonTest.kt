/*
 * Checks the hold-to-confirm timing of HoldFillButton under Robolectric with a manually driven
 * compose clock. A 600 ms press on a 1200 ms button must confirm nothing. A continuous hold must
 * confirm exactly once, only after 1200 ms, and releasing afterwards must not confirm again. The
 * outer rule registers ComponentActivity with the shadow package manager before the compose rule
 * launches it.
 */
package com.ixmerix.courier.ui.components

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The hold-to-confirm rule of the order step button. */
@RunWith(RobolectricTestRunner::class)
class HoldFillButtonTest {
    private val rule = createComposeRule()

    // The app's manifest has no ComponentActivity for the compose rule to host the button in.
    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            val app = ApplicationProvider.getApplicationContext<Application>()
            // Adds the activity only if it is absent, so repeated runs in one process don't
            // register it twice.
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }).around(rule)

    @Test
    fun confirmsOnlyAfterTheFullHold() {
        var confirmed = 0
        rule.setContent {
            HoldFillButton("Siparişi Teslim Ettim", { confirmed++ }, Color.Green, Color.Black, holdMillis = 1200)
        }
        // With auto-advance off, time moves only through advanceTimeBy, so the hold lengths below
        // are exact.
        rule.mainClock.autoAdvance = false
        val button = rule.onNodeWithText("Siparişi Teslim Ettim")

        // Released half way: the bar rewinds and nothing is confirmed.
        button.performTouchInput { down(center) }
        rule.mainClock.advanceTimeBy(600)
        button.performTouchInput { up() }
        // The extra 2000 ms lets any rewind or pending callback finish before the count is
        // checked.
        rule.mainClock.advanceTimeBy(2000)
        assertEquals(0, confirmed)

        // Held on: still nothing just before the full hold, one confirmation after it.
        button.performTouchInput { down(center) }
        rule.mainClock.advanceTimeBy(1100)
        assertEquals(0, confirmed)
        // 1100 + 300 = 1400 ms of holding, which passes the 1200 ms threshold.
        rule.mainClock.advanceTimeBy(300)
        assertEquals(1, confirmed)
        button.performTouchInput { up() }
        rule.mainClock.advanceTimeBy(500)
        assertEquals(1, confirmed)
    }
}
