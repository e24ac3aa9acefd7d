/*
 * Runs a Robolectric Compose test of a SoftPOS card payment. It opens an order's details, starts
 * SoftPOS, fakes an NFC card tap through ShadowNfcAdapter, and expects the payment to succeed on
 * the stub and the NFC reader to be released.
 */
package com.ixmerix.courier.ui.screens.softpos

import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixmerix.courier.core.money
import com.ixmerix.courier.ui.screens.SignedInTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNfcAdapter

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class SoftPosTest : SignedInTest() {

    @Test
    fun initiatesPaymentWaitsForCardTapAndShowsItPaid() {
        // Both the NFC hardware flag and the package feature are set, so the app finds an adapter
        // and sees NFC as supported.
        ShadowNfcAdapter.setNfcHardwareExists(true)
        shadowOf(server.app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        tab("Siparişler")
        waitText("Yemeksepeti #YS-558201")
        compose.onNodeWithText("Yemeksepeti #YS-558201").performClick()
        waitText("Sipariş Detayları")
        compose.onNodeWithText("Sipariş Detayları").performClick()
        compose.onNodeWithText("SoftPOS").performClick()

        waitText("Net tahsilat")
        // money() formats the amount the way the app does, so the text matches exactly.
        waitText(money(545.0))
        val nfc = shadowOf(NfcAdapter.getDefaultAdapter(compose.activity))
        // The tag is sent only once the app is in reader mode; before that there would be no
        // callback to receive it.
        compose.waitUntil(5_000) { nfc.isInReaderMode }
        nfc.dispatchTagDiscovered(ShadowNfcAdapter.createMockTag())

        waitText("Tahsilat tamam, haklar otomatik bölündü.")
        // single() also asserts that exactly one payment was started.
        val payment = synchronized(server.stub.state) { server.stub.state.payments.values.single() }
        assertEquals("succeeded", payment.get("status").asString)
        assertEquals("o-1001", payment.get("order_id").asString)
        // Paid: the reader is released.
        compose.waitUntil(5_000) { !nfc.isInReaderMode }
    }
}
