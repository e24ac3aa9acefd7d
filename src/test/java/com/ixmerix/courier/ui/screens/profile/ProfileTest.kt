/*
 * Runs Robolectric Compose tests of the profile screen against the stub server held by
 * SignedInTest. One test checks the courier card, then opens each profile row in turn and returns
 * from it. One opens the digital ID card and waits for a working endpoint to be chosen. One saves
 * a new e-mail on the stub and fakes a camera capture for the profile photo.
 */
package com.ixmerix.courier.ui.screens.profile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixmerix.courier.ui.screens.SignedInTest
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * NATIVE graphics runs real Bitmap code, so the JPEG made in the photo test holds actual image
 * data. The fixed 411x891 dp xxhdpi screen keeps the layout the same on every run.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ProfileTest : SignedInTest() {

    @Test
    fun profileShowsCourierAndOpensEachSubScreen() {
        tab("Profil")
        waitText("Ayşe Yılmaz")
        compose.onNodeWithText("34 ABC 123").assertExists()
        waitText("Bölge içi sıralama : 3  |  Genel sıralama : 21")
        compose.onNodeWithContentDescription("Kurye QR kodu").assertExists()
        // Each pair is a row label and the header its sub-screen shows. The profile name must be
        // visible again before the next row is clicked, or the click would search the sub-screen
        // still on display.
        listOf(
            "Kullanıcı Bilgilerim" to "KULLANICI BİLGİLERİM",
            "Operasyonel Metrikler" to "OPERASYONEL METRİKLER",
            "Duyurular" to "ŞİRKET DUYURULARI",
            "Yapay Zeka Asistanı" to "YAPAY ZEKA ASİSTANI",
            "Restoran Öneri Formu" to "RESTORAN ÖNERİ FORMU",
            "Ayarlar" to "AYARLAR",
        ).forEach { (row, header) ->
            click(row)
            waitText(header)
            back()
            waitText("Ayşe Yılmaz")
        }
    }

    @Test
    fun digitalIdShowsCardAndSyncsBestHost() {
        tab("Profil")
        waitText("Ayşe Yılmaz")
        // The store is read from the app's own container, so the test can plant a host and inspect
        // the endpoint history directly.
        val settings = server.app.container.settingsStore
        // A dead host that the probe tries before the working one.
        settings.setTunnelUrl("http://127.0.0.3:9/")
        compose.onNodeWithContentDescription("Kurye QR kodu").performClick()
        waitText("DİJİTAL KİMLİK KARTI")
        waitText("S-88213")
        compose.onNodeWithText("34 ABC 123").assertExists()
        compose.onNodeWithText("05321234567").assertExists()
        // The wait ends once the stub's base URL heads the endpoint history, meaning the reachable
        // host won over the dead one planted above. The 10 s limit leaves time for the dead host's
        // attempt to fail.
        compose.waitUntil(10_000) { settings.endpointHistory().firstOrNull() == server.stub.baseUrl }
    }

    @Test
    fun userInfoSavesEmailAndTakesProfilePhoto() {
        openFromProfile("Kullanıcı Bilgilerim", "KULLANICI BİLGİLERİM")
        waitText("ayse.yilmaz@example.com")
        // Matching both the text and the set-text action picks the editable field, not a read-only
        // label that shows the same address.
        compose.onNode(hasText("ayse.yilmaz@example.com") and hasSetTextAction()).performTextReplacement("ayse@kurye.example")
        click("Kaydet")
        waitText("Bilgileriniz kaydedildi.")
        // Reading the stub's courier record proves the change reached the server, not only the
        // screen.
        assertEquals("ayse@kurye.example", server.stub.state.couriers.getValue("c-1").get("email").asString)
        back()
        click("Kullanıcı Bilgilerim")
        waitText("ayse@kurye.example")

        // The permission is granted on the shadow application beforehand, so the camera request
        // can start without a permission prompt.
        shadowOf(server.app).grantPermissions(Manifest.permission.CAMERA)
        click("Fotoğrafı Değiştir")
        waitText("Fotoğraf Çek")
        compose.onNodeWithText("Fotoğraf Çek").performClick()
        // Letting Compose go idle lets the click's launch be recorded before it is read below.
        compose.waitForIdle()
        val activity = shadowOf(compose.activity)
        val request = activity.nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.action)
        // The camera app writes its picture into the FileProvider file it was given.
        @Suppress("DEPRECATION")
        val out = request.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // A 64x48 bitmap compressed at quality 90 gives a small but genuine JPEG.
        val jpeg = ByteArrayOutputStream().also {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        // The test assumes the FileProvider URI's last path segment is the name of a file directly
        // in cacheDir, and writes the picture there as the camera app would.
        File(server.app.cacheDir, out.lastPathSegment!!).writeBytes(jpeg.toByteArray())
        // RESULT_OK with an empty Intent matches a camera that returns nothing in data and only
        // fills the EXTRA_OUTPUT file.
        activity.receiveResult(request.intent, Activity.RESULT_OK, Intent())
        waitText("KULLANICI BİLGİLERİM")
        assertNotNull(server.app.container.settingsStore.profilePhotoUri())
        compose.onNodeWithContentDescription("Profil fotoğrafı").assertExists()
    }
}
