/*
 * Checks that the earnings tab follows the tenant's verticals. With the seeded policy it lists
 * campaigns and a total containing 1380, and one campaign name must not appear. After the policy's
 * verticals are set to parcel only and applied locally, the tab switches to a performance view
 * with a delivery summary.
 */
package com.ixmerix.courier.ui.screens.earnings

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.ixmerix.courier.data.remote.dto.AppPolicyDto
import com.ixmerix.courier.ui.screens.SignedInTest
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class EarningsTest : SignedInTest() {

    @Test
    fun showsCampaignsOrParcelSummaryByTenantMode() {
        // Home's first policy load would otherwise overwrite the change made below.
        awaitHomePolicy()
        tab("Kazançlar")
        waitText("KAMPANYALAR")
        waitText("1380", substring = true)
        compose.onNodeWithText("Hafta sonu bonusu").assertExists()
        compose.onNodeWithText("Cumartesi-Pazar 40 teslimat").assertExists()
        compose.onAllNodesWithText("Yağmurlu gün primi").assertCountEquals(0)

        val policy = server.stub.state.policy
        policy.add("verticals", JsonArray().apply { add("parcel") })
        // Applied locally only; the screen recomposes from the settings store without a reload.
        server.app.container.settingsStore.applyPolicy(Gson().fromJson(policy, AppPolicyDto::class.java))
        waitText("PERFORMANS")
        compose.onNodeWithText("Teslimat Özeti").assertExists()
        compose.onNodeWithText("45", substring = true).assertExists()
        compose.onNodeWithText("1 başarılı teslimat", substring = true).assertExists()
    }
}
