/*
 * Turns the activity's NFC reader mode on and off, passing each discovered NFC-A or NFC-B tag to a
 * caller-supplied callback. Without an NFC adapter, isAvailable reads false and both switches do
 * nothing.
 */
package com.ixmerix.courier.nfc

import android.app.Activity
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Build

class SoftPosNfcController(private val activity: Activity) {
    private val adapter: NfcAdapter? = NfcAdapter.getDefaultAdapter(activity)

    val isAvailable: Boolean
        get() = adapter != null

    val isEnabled: Boolean
        get() = adapter?.isEnabled == true

    fun enableForeground(onTag: (Tag) -> Unit) {
        // With no adapter this returns without registering, so onTag is never called.
        val nfcAdapter = adapter ?: return
        // On Android 12 and above, the NDEF check is also skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            nfcAdapter.enableReaderMode(
                activity,
                { tag -> onTag(tag) },
                NfcAdapter.FLAG_READER_NFC_A or
                    NfcAdapter.FLAG_READER_NFC_B or
                    NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK,
                null
            )
        } else {
            @Suppress("DEPRECATION")
            nfcAdapter.enableReaderMode(
                activity,
                { tag -> onTag(tag) },
                NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_NFC_B,
                null
            )
        }
    }

    fun disableForeground() {
        adapter?.disableReaderMode(activity)
    }
}
