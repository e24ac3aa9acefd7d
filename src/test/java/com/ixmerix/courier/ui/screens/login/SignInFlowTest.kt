/*
 * Covers signing in end to end through MainActivity against the stub. It covers splash routing,
 * the update offer and APK download with progress and hash check, and login validation with wrong
 * credentials and device approval. It also covers forgotten password, forced password change and
 * logout. The stub rule's setup branches on the test method's name: only two tests start logged
 * in, and the update test seeds a newer release and its APK bytes. Text fields are addressed by
 * index among editable nodes.
 */
package com.ixmerix.courier.ui.screens.login

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixmerix.courier.MainActivity
import com.ixmerix.courier.core.AppResult
import com.ixmerix.courier.testing.StubServerRule
import com.ixmerix.courier.ui.navigation.isTab
import com.ixmerix.courier.ui.navigation.waitForText
import java.net.InetAddress
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/** Splash, update, log in, forgotten and forced password change, log out, through MainActivity. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class SignInFlowTest {
    /**
     * 200 000 bytes repeating 0 to 250; a truncated or reordered download fails the byte
     * comparison.
     */
    private val apk = ByteArray(200_000) { (it % 251).toByte() }
    private val env = StubServerRule { method ->
        when (method) {
            "splashSendsSignedInUserHome", "logOutClearsSessionAndShowsLogin" -> login()
            "splashOffersNewerReleaseAndDownloadsIt" -> {
                // 105 is a version code for the stub's release that the splash offers as an
                // update.
                stub.state.release.addProperty("version_code", 105)
                stub.state.apkBytes = apk
            }
        }
    }
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(env).around(compose)

    private val session get() = env.app.container.sessionStore

    /**
     * Clears first so text left from an earlier attempt doesn't prefix the new input.
     */
    private fun type(field: Int, text: String) =
        compose.onAllNodes(hasSetTextAction())[field].run { performTextClearance(); performTextInput(text) }

    private fun logIn(phone: String, password: String) {
        type(0, phone)
        type(1, password)
        compose.onNodeWithText("Giriş Yap").performClick()
    }

    @Test
    fun splashSendsSignedInUserHome() {
        compose.waitForText("Ana Ekran")
        compose.onNodeWithText("Giriş Yap").assertDoesNotExist()
    }

    @Test
    fun splashOffersNewerReleaseAndDownloadsIt() {
        compose.waitForText("Yükle")
        // The splash already started the install intent: an APK view through the app's file
        // provider.
        val installer = shadowOf(env.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, installer.action)
        assertEquals("application/vnd.android.package-archive", installer.type)
        assertEquals("${env.app.packageName}.fileprovider", installer.data?.authority)

        val manager = env.app.container.otaUpdateManager
        // The cast fails the test if the check didn't return AppResult.Ok.
        val update = runBlocking { (env.app.container.otaRepository.check() as AppResult.Ok).value }
        val progress = mutableListOf<Float>()
        val file = runBlocking { manager.autoUpdateIfNeeded(update, force = true, onProgress = { progress += it }) }
        assertArrayEquals(apk, file.getOrThrow().readBytes())
        // More than two progress reports, never decreasing, ending at exactly 1.
        assertTrue(progress.size > 2 && progress.zipWithNext().all { (a, b) -> a <= b } && progress.last() == 1f)
        // A download whose hash differs from the offered one is refused.
        val bad = runBlocking { manager.autoUpdateIfNeeded(update.copy(apkSha256 = "0".repeat(64)), force = true) }
        assertTrue(bad.isFailure)

        // Declining the update continues to login.
        compose.onNodeWithText("Daha sonra").performClick()
        compose.waitForText("Giriş Yap")
    }

    @Test
    fun logInChecksFieldsCredentialsAndDeviceApproval() {
        compose.waitForText("Giriş Yap")
        // The installed version is current: no update is offered.
        compose.onNodeWithText("Yeni surum").assertDoesNotExist()

        compose.onNodeWithText("Giriş Yap").performClick()
        // An empty form is rejected before any request is made.
        compose.waitForText("Telefon ve şifre girin.")
        logIn("05321234567", "yanlis")
        compose.waitForText("Telefon numarası veya şifre hatalı.")
        // "Remember me" keeps the phone only: no password is stored.
        assertFalse(env.app.getSharedPreferences("ixmerix_login_remember", Context.MODE_PRIVATE).contains("password"))
        // This seed account needs device approval, so the session stays logged out.
        logIn("05331112233", "kurye123")
        compose.waitForText("Cihaz onay bekliyor", substring = true)
        assertFalse(session.isLoggedIn())

        logIn("05321234567", "kurye123")
        compose.waitForText("Ana Ekran")
        assertTrue(session.isLoggedIn())
    }

    @Test
    fun forgotPasswordRefusesInvalidPhoneAndShowsServerMessage() {
        compose.waitForText("Şifremi unuttum")
        compose.onNodeWithText("Şifremi unuttum").performClick()
        compose.waitForText("BAĞLANTI GÖNDER")
        // A number without the leading 0 is rejected locally.
        type(0, "5321234567")
        compose.onNodeWithText("BAĞLANTI GÖNDER").performClick()
        compose.waitForText("Telefon 0 ile başlamalı", substring = true)
        type(0, "05321234567")
        compose.onNodeWithText("BAĞLANTI GÖNDER").performClick()
        compose.waitForText("@example.com gönderildi.", substring = true)

        // A reply without ok and message still counts as sent, with the screen's own text.
        val bare = MockWebServer().apply {
            enqueue(MockResponse().setBody("{\"email_masked\":\"a***@example.com\"}"))
            start(InetAddress.getByName("127.0.0.2"), 0)
        }
        try {
            // Later requests go to this server instead of the stub.
            env.app.container.settingsStore.setApiUrl(bare.url("/").toString())
            compose.onNodeWithText("BAĞLANTI GÖNDER").performClick()
            compose.waitForText("Sıfırlama bağlantısı e-postanıza gönderildi.")
        } finally {
            bare.shutdown()
        }
    }

    @Test
    fun mustChangePasswordIsTakenThereThenHome() {
        compose.waitForText("Giriş Yap")
        // This account logs in with a temporary password and is sent to the change screen first.
        logIn("05329876543", "gecici123")
        compose.waitForText("ŞİFREYİ DEĞİŞTİR")
        type(0, "gecici123")
        type(1, "yeniSifre1")
        compose.onNodeWithText("ŞİFREYİ DEĞİŞTİR").performClick()
        compose.waitForText("Ana Ekran")
        assertFalse(session.mustChangePassword)
        // The stub stored the new password for c-2.
        assertEquals("yeniSifre1", env.stub.state.courier("c-2").get("password").asString)
    }

    @Test
    fun logOutClearsSessionAndShowsLogin() {
        compose.waitForText("Ana Ekran")
        compose.onNode(hasText("Profil") and isTab).performClick()
        compose.onNodeWithText("Çıkış Yap").performScrollTo().performClick()
        compose.waitForText("Giriş Yap")
        assertFalse(session.isLoggedIn())
        // Back from login finishes the activity: no signed-in screen remains beneath it.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        assertTrue(compose.activity.isFinishing)
    }
}
