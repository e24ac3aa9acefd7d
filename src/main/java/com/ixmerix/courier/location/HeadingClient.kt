/*
 * Streams the device's compass heading in degrees from 0 to 360. It reads the rotation-vector
 * sensor, or the geomagnetic one if that is missing, and remaps the axes to the current screen
 * rotation. Each sample is smoothed with a wrap-aware low-pass filter, and a value is emitted only
 * once it moves at least 4° from the last one sent. The top-level helpers normalise angles and
 * choose between GPS bearing and compass for the map arrow.
 */
package com.ixmerix.courier.location

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.view.Surface
import android.view.WindowManager
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.Flow
import kotlin.math.abs

class HeadingClient(private val context: Context) {

    /**
     * Each collector registers its own listener, which awaitClose removes on cancellation. If
     * neither sensor exists, the flow completes without emitting.
     */
    fun updates(): Flow<Float> = callbackFlow {
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
            ?: sensorManager.getDefaultSensor(Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR)
        if (sensor == null) {
            close()
            return@callbackFlow
        }

        // This filter and emission state is per collection and is kept across sensor events.
        var filtered = 0f
        var haveFilter = false
        var lastEmitted = -999f
        // These matrices and the orientation array are overwritten in place on every event.
        val rotationMatrix = FloatArray(9)
        val remappedMatrix = FloatArray(9)
        val orientation = FloatArray(3)

        val listener = object : SensorEventListener {
            override fun onSensorChanged(event: SensorEvent) {
                SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)
                val rotation = displayRotation()
                // Remapping keeps the azimuth relative to the top of the screen.
                val (axisX, axisY) = when (rotation) {
                    Surface.ROTATION_90 -> SensorManager.AXIS_Y to SensorManager.AXIS_MINUS_X
                    Surface.ROTATION_180 -> SensorManager.AXIS_MINUS_X to SensorManager.AXIS_MINUS_Y
                    Surface.ROTATION_270 -> SensorManager.AXIS_MINUS_Y to SensorManager.AXIS_X
                    else -> SensorManager.AXIS_X to SensorManager.AXIS_Y
                }
                SensorManager.remapCoordinateSystem(rotationMatrix, axisX, axisY, remappedMatrix)
                SensorManager.getOrientation(remappedMatrix, orientation)
                // orientation[0] is azimuth in radians from -π to π, so negative values are
                // shifted. For example, -30° becomes 330°.
                var azimuth = Math.toDegrees(orientation[0].toDouble()).toFloat()
                if (azimuth < 0f) azimuth += 360f

                // The first sample seeds the filter directly, so the heading does not ramp up from
                // 0°.
                filtered =
                    if (!haveFilter) {
                        haveFilter = true
                        azimuth
                    } else {
                        lowPass(azimuth, filtered)
                    }

                // Compares along the shortest arc. With the last value at 350, a filtered 2 is 12°
                // away and is emitted, while 352 is 2° away and is skipped.
                if (abs(shortestDelta(filtered, lastEmitted)) < 4f) return
                lastEmitted = filtered
                trySend(filtered)
            }

            override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit
        }

        sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI)
        awaitClose { sensorManager.unregisterListener(listener) }
    }

    /**
     * On API 30 and above a null display falls back to ROTATION_0. Older versions read the default
     * display from WindowManager.
     */
    private fun displayRotation(): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            context.display?.rotation ?: Surface.ROTATION_0
        } else {
            @Suppress("DEPRECATION")
            (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                .defaultDisplay.rotation
        }
}

/**
 * Brings a difference into -180..180 so that wraparound takes the short way. For example, 10 − 350
 * = −340 becomes 20.
 */
private fun shortestDelta(target: Float, current: Float): Float {
    var d = target - current
    while (d > 180f) d -= 360f
    while (d < -180f) d += 360f
    return d
}

/**
 * Moves 22% of the shortest arc toward the sample. With previous 350 and sample 10: 20 × 0.22 =
 * 4.4, giving 354.4, which is then wrapped into 0..360.
 */
private fun lowPass(sample: Float, previous: Float): Float {
    val alpha = 0.22f
    val delta = shortestDelta(sample, previous) * alpha
    var next = previous + delta
    if (next < 0f) next += 360f
    if (next >= 360f) next -= 360f
    return next
}

/**
 * Kotlin's % keeps the sign, so −30 stays −30 and is lifted to 330. 725 becomes 5.
 */
fun wrapBearing(value: Float): Float {
    var v = value % 360f
    if (v < 0f) v += 360f
    return v
}

/** Harita okunun nihai bearing karari: GPS seyirde, pusula diger zamanlarda. */
fun fusedMapBearing(gpsBearing: Float?, gpsSpeedMps: Float, compass: Float): Float {
    // GPS bearing wins only at 2.2 m/s or faster (about 7.9 km/h). Otherwise, or when the bearing
    // is null, the compass value is used.
    val movingGps = gpsBearing != null && gpsSpeedMps >= 2.2f
    return if (movingGps) wrapBearing(gpsBearing!!) else wrapBearing(compass)
}
