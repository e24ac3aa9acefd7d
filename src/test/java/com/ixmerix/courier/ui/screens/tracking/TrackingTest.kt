/*
 * Runs one Robolectric Compose test of a whole delivery. The stub assigns parcel order o-2002, and
 * injected location fixes put the courier at the pickup. After auto-accept, the test checks the
 * route and pickup pin on the map and the virtual call number. It then advances the order with
 * hold gestures, first out of range of the drop-off and then within it, and ends at the delivered
 * summary. Each status is checked on the stub's order record.
 */
package com.ixmerix.courier.ui.screens.tracking

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixmerix.courier.core.money
import com.ixmerix.courier.ui.screens.SignedInTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.maps.MapView
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.LineString
import org.maplibre.geojson.Point
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class TrackingTest : SignedInTest() {

    /** A location fix, as the device's location provider would give it. */
    private fun fix(lat: Double, lng: Double) {
        // The fix goes both into settingsStore and through the shadow LocationManager, so either
        // source gives the same place.
        server.app.container.settingsStore.saveLocation(lat, lng)
        val lm = server.app.getSystemService(LocationManager::class.java)
        // runCatching makes a failure on one provider skip only that provider, so the other still
        // receives the fix.
        for (p in listOf(LocationManager.FUSED_PROVIDER, LocationManager.GPS_PROVIDER)) runCatching {
            shadowOf(lm).simulateLocation(Location(p).apply {
                latitude = lat; longitude = lng; accuracy = 5f
                time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
        }
    }

    /**
     * Presses, advances the Compose clock 1.5 s and lifts, forming a long hold on the label.
     */
    private fun hold(label: String) {
        waitText(label)
        compose.onNodeWithText(label).performTouchInput { down(center) }
        compose.mainClock.advanceTimeBy(1_500)
        compose.onRoot().performTouchInput { up() }
    }

    /**
     * Returns the first MapView attached to a window, found depth-first; detached ones are
     * skipped. MapView is tested before ViewGroup because it is one.
     */
    private fun mapView(v: View = compose.activity.window.decorView): MapView? = when {
        v is MapView && v.isAttachedToWindow -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { mapView(v.getChildAt(it)) }
        else -> null
    }

    /**
     * Gives the geometry of the first feature in the named GeoJSON source. It is null while the
     * map, style, source or feature is missing, so callers poll it.
     */
    private fun source(id: String) = mapView()?.map?.style?.getSourceAs<GeoJsonSource>(id)?.geoJson?.features()?.firstOrNull()?.geometry()

    private fun serverStatus(id: String) = synchronized(server.stub.state) {
        server.stub.state.orders.getValue(id).get("status").asString
    }

    @Test
    fun tracksRouteAdvancesToDeliveredAndShowsProxyNumber() {
        shadowOf(server.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
        // A parcel order with its own pickup point; the courier stands at the pickup.
        val order = server.stub.assign("o-2002")
        fun num(key: String) = order.get(key).asDouble
        fix(num("pickup_lat"), num("pickup_lng"))
        tab("Siparişler")
        val card = "Manuel #" + order.get("external_order_id").asString
        waitText(card)
        // Auto-accept takes the assigned order first.
        compose.waitUntil(10_000) { compose.waitForIdle(); serverStatus("o-2002") == "accepted" }
        compose.onNodeWithText(card).performClick()

        // The route and the pickup pin reach the map.
        compose.waitUntil(10_000) { ((source("ixmerix-route") as? LineString)?.coordinates()?.size ?: 0) >= 2 }
        // GeoJSON stores longitude before latitude, so the point is built from lng, lat.
        assertEquals(Point.fromLngLat(num("pickup_lng"), num("pickup_lat")).coordinates(), (source("ixmerix-store") as Point).coordinates())

        compose.onNodeWithText("Sipariş Detayları").performClick()
        compose.onNodeWithText("Ara").performClick()
        // The stub draws the digits after 0850 at random, so only the prefix is matched.
        waitText("Sanal hat: 0850", substring = true)

        hold("Alış Noktasına Geldim")
        hold("Müşteriye Gidiyorum")
        waitText("Teslimat Noktasına Geldim")
        // Out of the 300 m radius of the drop-off, the step waits for the courier to get there.
        compose.onNodeWithText("Onaylamak için", substring = true).assertExists()
        // Two holds took the order only to picked_up; the drop-off step is still blocked.
        assertEquals("picked_up", serverStatus("o-2002"))
        // 0.0002 degrees of latitude is about 22 m, well inside the 300 m radius.
        fix(num("delivery_lat") + 0.0002, num("delivery_lng"))
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Onaylamak için", substring = true).fetchSemanticsNodes().isEmpty() }
        hold("Teslimat Noktasına Geldim")
        hold("Siparişi Teslim Ettim")

        waitText("TESLİMAT TAMAMLANDI")
        assertEquals("delivered", serverStatus("o-2002"))
        // The summary arrives from the server after the screen opens.
        waitText(money(num("delivery_fee")))
        compose.onNodeWithText(order.get("pickup_address").asString).assertExists()
    }
}
