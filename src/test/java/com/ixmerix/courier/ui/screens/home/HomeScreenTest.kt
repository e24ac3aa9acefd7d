/*
 * Covers the home screen against the stub's order o-1001. It checks the map's route and pins read
 * from MapLibre GeoJSON sources, the heatmap HUD, and holding the action button to advance the
 * order. It also covers simulated GPS fixes reaching the pin, the tracking service and the server,
 * and policy changes that only take effect on the next 12 s poll. Stub state is read and written
 * under its own lock, and the compose clock is advanced by hand to trigger polls and complete
 * holds.
 */
package com.ixmerix.courier.ui.screens.home

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.JsonObject
import com.ixmerix.courier.location.LocationTrackingService
import com.ixmerix.courier.location.TrackingController
import com.ixmerix.courier.ui.screens.SignedInTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.maplibre.android.maps.MapView
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.LineString
import org.maplibre.geojson.Point
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import kotlin.math.abs

/** Home: the active order on the map, heatmap, hold-to-advance, location tracking and the tenant policy. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class HomeScreenTest : SignedInTest() {
    // Location granted (notifications not yet: home asks for them), courier standing at o-1001's
    // restaurant, tracking not running.
    @get:Rule(order = 1) val courierAtRestaurant = object : ExternalResource() {
        // Order 1 runs after the stub is up and logged in but before the activity launches, so
        // home starts with these conditions.
        override fun before() {
            shadowOf(server.app).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            )
            // The saved position matches RESTAURANT.
            server.app.container.settingsStore.saveLocation(RESTAURANT.first, RESTAURANT.second)
            // Stops any running tracking so the test can see home start it.
            TrackingController.stop(server.app)
        }
    }

    private val order get() = server.stub.state.orders.getValue("o-1001")
    private fun serverStatus() = synchronized(server.stub.state) { order.get("status").asString }
    private fun setServer(change: JsonObject.() -> Unit) = synchronized(server.stub.state) { order.change() }

    /**
     * True when no node shows text, including after a screen change removes it.
     */
    private fun gone(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()

    /** Waits for the server's state; idling the app lets its replies land. */
    private fun waitServer(condition: () -> Boolean) = compose.waitUntil(10_000) { compose.waitForIdle(); synchronized(server.stub.state, condition) }

    /** Home polls every 12 s. */
    private fun poll() = compose.mainClock.advanceTimeBy(12_500)

    /**
     * Searches the window's view tree depth-first for the first MapView and returns its map, or
     * null before one exists.
     */
    private fun map() = compose.runOnIdle {
        fun find(v: View): MapView? = v as? MapView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(compose.activity.window.decorView)?.map
    }

    private fun mapStyle() = map()?.style

    /**
     * Features of the named GeoJSON source; an empty list when the style or source isn't loaded
     * yet.
     */
    private fun source(id: String) = mapStyle()?.getSourceAs<GeoJsonSource>(id)?.geoJson?.features().orEmpty()

    private fun pin(id: String) = source(id).firstOrNull()?.geometry() as? Point

    /**
     * Matches within 1e-4 degrees on both axes; a null point never matches.
     */
    private fun Point?.at(p: Pair<Double, Double>) = this != null && abs(latitude() - p.first) < 1e-4 && abs(longitude() - p.second) < 1e-4

    /**
     * 1500 ms is longer than a full hold. Release only if the label is still there, since
     * advancing the order can replace it.
     */
    private fun hold(label: String) {
        waitText(label)
        compose.onNodeWithText(label).performTouchInput { down(center) }
        compose.mainClock.advanceTimeBy(1_500)
        if (!gone(label)) compose.onNodeWithText(label).performTouchInput { up() }
    }

    private val locationManager get() = server.app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * A GPS fix with the given time and 5 m accuracy, delivered through the shadow location
     * manager.
     */
    private fun feed(p: Pair<Double, Double>, time: Long) = shadowOf(locationManager).simulateLocation(
        Location(LocationManager.GPS_PROVIDER).apply { latitude = p.first; longitude = p.second; this.time = time; accuracy = 5f },
    )

    @Test
    fun showsActiveOrderRouteAndPinsAndReloadsChanges() {
        waitText("Alış Noktasına Geldim")
        // Waits until the route line has at least two coordinates, so a real route was drawn.
        compose.waitUntil(10_000) { (source("ixmerix-route").firstOrNull()?.geometry() as? LineString)?.coordinates().orEmpty().size >= 2 }
        assertTrue(pin("ixmerix-store").at(RESTAURANT))
        assertTrue(pin("ixmerix-customer").at(DELIVERY))
        // The 2D map starts flat.
        assertEquals(0.0, map()!!.cameraPosition.tilt, 0.0)

        // The courier picked the order up elsewhere: the next poll shows the delivery leg.
        setServer { addProperty("status", "picked_up") }
        // Advancing past the 12 s poll makes home reload the order it just changed on the stub.
        poll()
        waitText("Teslimat Noktasına Geldim")
        waitText("Müşteri Adresi")
    }

    @Test
    fun heatmapFabLoadsHeatPointsAndHudClosesIt() {
        waitText("Alış Noktasına Geldim")
        // The heatmap FAB sits just above the "3D" one.
        val fabs = compose.onAllNodes(hasClickAction())
        val i = fabs.fetchSemanticsNodes().indexOfFirst { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() == "3D" }
        fabs[i - 1].performClick()
        waitText("Yoğunluk Haritası")
        // The stub supplies six heat points; the first is compared with the restaurant's
        // coordinates.
        compose.waitUntil(10_000) { source("ixmerix-heat-pts").size == 6 }
        assertTrue((source("ixmerix-heat-pts").first().geometry() as Point).at(40.9903 to 29.029))
        assertEquals("visible", mapStyle()!!.getLayer("ixmerix-heat-glow")!!.visibility)
        // While the HUD is open, the bottom bar is hidden.
        assertTrue(gone("Ana Ekran"))

        compose.onNodeWithContentDescription("Kapat").performClick()
        waitText("Ana Ekran")
        // Closing the HUD hides the glow layer again.
        compose.waitUntil(5_000) { mapStyle()!!.getLayer("ixmerix-heat-glow")!!.visibility == "none" }
    }

    @Test
    fun holdingTheActionAdvancesTheOrderAndDeliveredOpensCompletion() {
        // Assigned: the hold accepts the order, then reports arrival at the restaurant.
        hold("Alış Noktasına Geldim")
        // The single hold reaches the server as two steps, ending in arrived_restaurant.
        waitServer { serverStatus() == "arrived_restaurant" }

        setServer { addProperty("status", "delivering") }
        // A fix at the delivery address comes before the poll, so home sees the courier there.
        feed(DELIVERY, 1_000_000L)
        poll()
        hold("Siparişi Teslim Ettim")
        waitText("Sipariş teslim edildi.")
        waitServer { serverStatus() == "delivered" }
    }

    @Test
    fun locationUpdatesMoveThePinAndReachTheServerThroughTheService() {
        waitText("Alış Noktasına Geldim")
        val moved = 40.9950 to 29.0330
        feed(moved, 1_000_000L)
        compose.waitUntil(10_000) { pin("ixmerix-me").at(moved) }

        // Home started the tracking service on location alone, while it asks for notifications; an
        // order is active, so it asks for the active tier.
        val intent = generateSequence { shadowOf(server.app).nextStartedService }
            .first { it.component?.className == LocationTrackingService::class.java.name }
        // Robolectric only records started services, so the service is built from the captured
        // intent and started by hand.
        val service = Robolectric.buildService(LocationTrackingService::class.java, intent).create().startCommand(0, 1)
        assertNotNull(shadowOf(service.get()).lastForegroundNotification)
        // 20 000 ms is the interval the active tier requests.
        compose.waitUntil(5_000) { shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).any { it.intervalMillis == 20_000L } }

        val next = 40.9990 to 29.0400
        // 30 seconds after the previous fix.
        feed(next, 1_030_000L)
        // The stub recorded a location whose latitude matches the new fix.
        waitServer { server.stub.state.locations.any { abs(it.get("lat").asDouble - next.first) < 1e-6 } }
        service.destroy()
    }

    @Test
    fun homePolicySwitchesTabsAndSoftPos() {
        waitText("Alış Noktasına Geldim")
        waitText("Slotlar")
        compose.onNodeWithText("Sipariş Detayları").performClick()
        waitText("SoftPOS")

        // Changed only on the stub; home sees it only after the next poll.
        synchronized(server.stub.state) {
            server.stub.state.policy.getAsJsonObject("modules").apply {
                addProperty("slots", false)
                addProperty("payments_flex", false)
            }
        }
        poll()
        // Both the Slotlar tab and the SoftPOS entry must disappear once the poll applies the new
        // policy.
        compose.waitUntil(10_000) { gone("Slotlar") && gone("SoftPOS") }
    }

    private companion object {
        val RESTAURANT = 40.9903 to 29.029
        val DELIVERY = 40.9862 to 29.0265
    }
}
