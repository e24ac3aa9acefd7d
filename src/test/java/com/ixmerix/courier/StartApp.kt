package com.ixmerix.courier

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixmerix.courier.testing.StubServerRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The start (README): the API replacement from stubs/, then IxmerixApp and MainActivity under
 * Robolectric, pointed at it through `api_url`; screenshots go to target/start/. Not part of the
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
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            for ((name, ms) in listOf("1-splash" to 0L, "2-after-splash" to 6_000L)) {
                shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)
                scenario.onActivity { activity ->
                    val view = activity.window.decorView
                    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    view.draw(Canvas(bitmap))
                    val file = File("target/start/$name.png").apply { parentFile?.mkdirs() }
                    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    println("Ekran görüntüsü: ${file.absolutePath}")
                }
            }
        }
    }
}
