/*
 * Finds a point along the great circle between two coordinates using spherical linear
 * interpolation. The haversine angle gives the arc, the weights blend the two unit vectors, and
 * the result is converted back to degrees.
 */
package com.ixmerix.courier.location

import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/** Iki nokta arasinda buyuk daire boyunca interpolasyon. */
object LatLngInterpolator {
    fun spherical(
        fraction: Float,
        fromLat: Double,
        fromLng: Double,
        toLat: Double,
        toLng: Double,
    ): Pair<Double, Double> {
        // The fraction is clamped, so 0 returns the start and 1 returns the end.
        val t = fraction.coerceIn(0f, 1f)
        val fromLatR = Math.toRadians(fromLat)
        val fromLngR = Math.toRadians(fromLng)
        val toLatR = Math.toRadians(toLat)
        val toLngR = Math.toRadians(toLng)
        val angle = haversineAngle(fromLatR, fromLngR, toLatR, toLngR)
        // Below 1e-7 rad (about 0.6 m on Earth), the destination is returned to avoid dividing by
        // a near-zero sine.
        if (angle < 1e-7) return toLat to toLng

        val sinAngle = Math.sin(angle)
        // Slerp weights: at t = 0.5 both weights equal sin(angle/2) / sin(angle).
        val a = Math.sin((1.0 - t) * angle) / sinAngle
        val b = Math.sin(t * angle) / sinAngle
        val x = a * Math.cos(fromLatR) * Math.cos(fromLngR) + b * Math.cos(toLatR) * Math.cos(toLngR)
        val y = a * Math.cos(fromLatR) * Math.sin(fromLngR) + b * Math.cos(toLatR) * Math.sin(toLngR)
        val z = a * Math.sin(fromLatR) + b * Math.sin(toLatR)
        // Latitude comes from z against the horizontal length. Longitude comes from atan2(y, x),
        // which lies in -180..180.
        return Math.toDegrees(atan2(z, sqrt(x * x + y * y))) to Math.toDegrees(atan2(y, x))
    }

    private fun haversineAngle(
        fromLatR: Double,
        fromLngR: Double,
        toLatR: Double,
        toLngR: Double,
    ): Double {
        val dLat = toLatR - fromLatR
        val dLng = toLngR - fromLngR
        val h = sin(dLat / 2).pow(2.0) +
            cos(fromLatR) * cos(toLatR) * sin(dLng / 2).pow(2.0)
        // Clamping h stops rounding error from pushing sqrt or asin out of range and returning
        // NaN.
        return 2 * asin(sqrt(h.coerceIn(0.0, 1.0)))
    }
}
