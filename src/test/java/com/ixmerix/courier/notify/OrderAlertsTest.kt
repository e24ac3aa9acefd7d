/*
 * Drives order alerts end to end under Robolectric, logging in against a fresh stub in each test.
 * It checks that the activity and the boot receiver start OrderAlertService and the live
 * connection. It checks that live events become notifications on the chosen sound's channel while
 * the orders list refreshes. It also checks that the sound screen stores a choice, rebuilds the
 * channel and plays a preview. await bridges the threads by idling the main looper until a
 * condition holds, because socket callbacks arrive elsewhere.
 */
package com.ixmerix.courier.notify

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.ixmerix.courier.IxmerixApp
import com.ixmerix.courier.MainActivity
import com.ixmerix.courier.core.AppResult
import com.ixmerix.courier.stub.CourierApiStub
import com.ixmerix.courier.ui.screens.orders.OrdersViewModel
import com.ixmerix.courier.ui.screens.settings.NotificationSoundScreen
import com.ixmerix.courier.ui.theme.IxmerixTheme
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** Order alerts as the app starts and runs them, against the API replacement's live channel. */
@RunWith(RobolectricTestRunner::class)
class OrderAlertsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var stub: CourierApiStub
    private lateinit var app: IxmerixApp
    private val c get() = app.container
    /**
     * This is a getter, so each use reads the current NotificationManager shadow.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Before
    fun setUp() {
        stub = CourierApiStub.start()
        app = ApplicationProvider.getApplicationContext()
        c.settingsStore.setApiUrl(stub.baseUrl)
    }

    @After
    fun tearDown() {
        // Alerts are stopped first so the live channel closes while its server is still running.
        c.orderAlerts.stop()
        stub.shutdown()
    }

    private fun login() = runBlocking { assertTrue(c.authRepository.login("05321234567", "kurye123") is AppResult.Ok) }

    /** Runs the main looper until [done] holds (network callbacks arrive on other threads). */
    private fun await(done: () -> Boolean) {
        // A ten-second wall-clock deadline applies. Each pass runs the queued main-thread work and
        // then sleeps 20 ms so other threads can deliver.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * A socket registered in the stub's shared state means the app's live channel is connected.
     */
    private fun liveConnected() = synchronized(stub.state) { stub.state.sockets.isNotEmpty() }

    private fun Notification.title() = extras.getString(Notification.EXTRA_TITLE)

    @Test
    fun mainActivityStartsAlertsAndServiceForLoggedInUser() {
        login()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // One second of looper time lets startup reach the point where the service is started.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        // nextStartedService returns the service intent the app started, and the test compares its
        // class name.
        assertEquals(OrderAlertService::class.java.name, shadowOf(app).nextStartedService?.component?.className)
        await(::liveConnected)
    }

    @Test
    fun liveEventsPostAlertsOnChosenSoundAndRefreshOrders() {
        login()
        // The stored sound id "ping" selects the channel "orders_ping", which is checked below.
        c.settingsStore.setAlertSoundId("ping")
        val orders = OrdersViewModel(c)
        // The first load must finish so that o-1001 is already in the list when events arrive.
        await { !orders.state.value.loading }
        c.orderAlerts.start()
        await(::liveConnected)

        stub.assign("o-1001") // already in the list: no alert
        // Only this new assignment produces a notification, and the same event adds o-3002 to the
        // orders list.
        stub.assign("o-3002")
        await { notifications.size() == 1 && orders.state.value.items.any { it.id == "o-3002" } }
        val assigned = notifications.allNotifications.single()
        assertEquals("orders_ping" to "Yeni sipariş atandı", assigned.channelId to assigned.title())

        // A pool addition gets its own notification with a different title.
        stub.addToPool("o-3001")
        await { notifications.size() == 2 }
        assertTrue(notifications.allNotifications.any { it.title() == "Havuzda yeni sipariş" })
    }

    @Test
    fun bootReceiverRestartsAlertsOnlyForLoggedInUser() {
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(app).nextStartedService)

        login()
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(OrderAlertService::class.java.name, shadowOf(app).nextStartedService?.component?.className)
        await(::liveConnected)
    }

    @Test
    fun choosingAnotherSoundStoresItMovesTheChannelAndPreviews() {
        val ping = Uri.parse("android.resource://${app.packageName}/raw/alert_ping")
        // Tells the MediaPlayer shadow that the ping resource exists, with a 500 ms duration and
        // no preparation delay, so preparing it succeeds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ping), ShadowMediaPlayer.MediaInfo(500, 0))
        val players = mutableListOf<ShadowMediaPlayer>()
        // Collects every player the screen creates so the preview can be checked.
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            .setContent { IxmerixTheme { NotificationSoundScreen(onBack = {}) } }

        compose.onNodeWithText("Keskin uyarı").performClick()
        assertEquals("alert", c.settingsStore.alertSoundId())
        // After a choice, exactly one orders_ channel remains, named after the new id and using
        // the tone resource as its sound.
        val channels = notifications.notificationChannels.filter { it.id.startsWith("orders_") }
        assertEquals(listOf("orders_alert"), channels.map { it.id })
        assertEquals("android.resource://${app.packageName}/raw/alert_tone", channels.single().sound.toString())

        // The third "Dinle" button is the one that plays the ping resource.
        compose.onAllNodesWithContentDescription("Dinle")[2].performClick()
        compose.waitForIdle()
        // Exactly one player was created, and it is playing the ping source.
        assertEquals(DataSource.toDataSource(app, ping), players.single().dataSource)
        assertEquals(ShadowMediaPlayer.State.STARTED, players.single().state)
    }
}
