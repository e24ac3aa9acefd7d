/*
 * Checks that HeatGrid.cells places one point in each of the four diagonal neighbour cells around
 * the camera centre.
 */
package com.ixmerix.courier.location

import kotlin.math.cos
import kotlin.math.sqrt
import org.junit.Assert.assertEquals
import org.junit.Test

/** The heatmap's hexagon grid around the camera centre. */
class HeatGridTest {
    @Test
    fun patchCountsPointsTowardEveryDiagonal() {
        val lat = 41.0
        val lng = 29.0
        // Cell centres two rows (1.5 R each) north or south and two columns (R√3 each) east or west.
        val dLat = 2 * 1.5 * 1000.0 / 111320.0
        val dLng = 2 * sqrt(3.0) * 1000.0 / (111320.0 * cos(Math.toRadians(lat)))
        val points = listOf(1 to 1, 1 to -1, -1 to 1, -1 to -1).map { (north, east) -> lat + north * dLat to lng + east * dLng }
        val cells = HeatGrid.cells(lat, lng, points, 1000.0)
        assertEquals(4, cells.count { it.count == 1 })
    }
}
