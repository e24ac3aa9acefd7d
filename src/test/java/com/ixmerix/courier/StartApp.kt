/*
 * Launches MainActivity against the stub server and lets the main looper run through six seconds
 * of simulated time. It then draws the window into a bitmap and saves it as a PNG. The fixed
 * qualifiers pin the screen size and density, so every capture has the same dimensions. NATIVE
 * graphics mode is what makes draw produce real pixels.
 */
package com.ixmerix.courier

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixmerix.courier.testing.StubServerRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The start (README): the API replacement from stubs/, then IxmerixApp and MainActivity under
 * Robolectric, pointed at it through `api_url`; a screenshot goes to target/start/. Not part of the
 * plain test run: `mvn -q test -Dtest=StartApp`.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp {
    @get:Rule val server = StubServerRule()

    @Test
    fun start() {
        println("API: ${server.stub.baseUrl}")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // This advances the paused main looper's clock by six seconds, so delayed and posted work
        // runs before the capture.
        shadowOf(Looper.getMainLooper()).idleFor(6_000, TimeUnit.MILLISECONDS)
        val view = controller.get().window.decorView
        // The bitmap takes the decor view's laid-out size, so the PNG follows the configured
        // qualifiers.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative, so the file lands under the directory the test runs from. mkdirs
        // creates target/start when it is missing.
        val file = File("target/start/screen.png").apply { parentFile?.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Ekran görüntüsü: ${file.absolutePath}")
        // Walks the activity through the rest of its lifecycle so it is released before the server
        // rule stops the stub.
        controller.pause().stop().destroy()
    }
}
