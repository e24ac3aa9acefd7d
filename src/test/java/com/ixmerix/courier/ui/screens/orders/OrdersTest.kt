/*
 * Order screens against the stub while signed in. The tests cover the order list with status
 * labels and auto-accept, and the detail screen's addresses and fee split. They also cover pool
 * mode, where claiming an order taken by another courier shows the server's refusal and claiming
 * another one succeeds. Stub orders are read as deep copies under the state's lock, so assertions
 * see a stable snapshot.
 */
package com.ixmerix.courier.ui.screens.orders

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.Gson
import com.ixmerix.courier.core.money
import com.ixmerix.courier.data.remote.dto.AppPolicyDto
import com.ixmerix.courier.ui.screens.SignedInTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class OrdersTest : SignedInTest() {

    private fun order(id: String) = synchronized(server.stub.state) { server.stub.state.orders.getValue(id).deepCopy() }

    @Test
    fun ordersTabListsStatusLabelsAndAutoAcceptsTheAssignedOrder() {
        tab("Siparişler")
        waitText("Getir #GT-77120")
        compose.onNodeWithText("Teslim edildi").assertExists()
        // o-1001 came "assigned"; auto-accept (on by default) accepts it and the list reloads.
        waitText("Kabul edildi")
        // Auto-accept updated the stub's order, not just the label.
        assertEquals("accepted", order("o-1001").get("status").asString)
    }

    @Test
    fun detailShowsPickupAddressAndFeeSplit() {
        val o = order("o-0999")
        tab("Siparişler")
        waitText("Getir #GT-77120")
        // Picks the Detay button inside the GT-77120 card, not one in another card.
        compose.onNode(hasText("Detay") and hasAnyAncestor(hasText("Getir #GT-77120", substring = true))).performClick()
        waitText("SİPARİŞ DETAY")
        // The header shows at once; the order arrives after it.
        waitText(o.get("restaurant_name").asString)
        for (key in listOf("restaurant_name", "restaurant_address", "delivery_address")) {
            compose.onNodeWithText(o.get(key).asString).assertExists()
        }
        // 70% of the fee is the opening part, the rest the distance part.
        val fee = o.get("delivery_fee").asDouble
        // With a fee of 100, the opening part is money(70) and the distance part money(30).
        compose.onNodeWithText(money(fee * 0.7)).assertExists()
        compose.onNodeWithText(money(fee - fee * 0.7)).assertExists()
    }

    @Test
    fun poolModeListsPendingOrdersAndClaimMovesOneToTheCourier() {
        awaitHomePolicy()
        val state = server.stub.state
        // Set on the stub and applied locally, so the list and later server replies agree.
        synchronized(state) { state.policy.addProperty("pool_mode", true) }
        server.app.container.settingsStore.applyPolicy(Gson().fromJson(state.policy, AppPolicyDto::class.java))
        tab("Bekleyen")
        waitText(order("o-2001").get("restaurant_name").asString)
        compose.onNodeWithText("Koli alış").assertExists()

        // Another courier got o-2001 first: the server refuses the claim and its message is shown.
        // The clock stands still meanwhile: the 12 s poll would reload the list and clear the message.
        compose.mainClock.autoAdvance = false
        // The stub now gives o-2001 to c-2, so the first claim is refused.
        server.stub.assign("o-2001", "c-2")
        compose.onAllNodesWithText("Teslimatı Al")[0].performClick()
        compose.waitUntil(10_000) {
            // Frame-by-frame steps let the reply render without jumping to the 12 s poll.
            compose.mainClock.advanceTimeByFrame()
            compose.onAllNodesWithText("Sipariş artık havuzda değil.").fetchSemanticsNodes().isNotEmpty()
        }
        compose.mainClock.autoAdvance = true

        // The last pending order is claimed; it should be o-2002.
        compose.onAllNodesWithText("Teslimatı Al").onLast().performClick()
        // The claimed order opens in live tracking, on its way to the pickup.
        waitText("Alış Noktasına Geldim")
        assertEquals("c-1", order("o-2002").get("courier_id").asString)
    }
}
