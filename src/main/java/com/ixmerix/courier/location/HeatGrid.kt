package com.ixmerix.courier.location

import kotlin.math.roundToInt

/**
 * Cizgisiz isi haritasi icin pointy-top altigen grid.
 */
object HeatGrid {

    /** Zoom -> altigen yaricapi (m). */
    fun hexRadiusM(zoom: Double): Double =
        when {
            zoom < 12.5 -> 1000.0
            zoom < 14.5 -> 560.0
            zoom < 16.2 -> 300.0
            else -> 190.0
        }

    /**
     * Equal radii give equal buckets, so zoom 13.0 and 14.0 both map to 560.
     */
    fun zoomBucket(zoom: Double): Int = hexRadiusM(zoom).roundToInt()

    fun cells(
        centerLat: Double,
        centerLng: Double,
        points: List<Pair<Double, Double>>,
        hexRadiusM: Double,
        coverRadiusM: Double = 6500.0,
    ): List<HeatCell> {
        val sqrt3 = Math.sqrt(3.0)
        // Row step is 1.5 × R, as for the pointy-top hexagons hexRing draws. For R = 300 that is
        // 450 m, or about 0.0040° latitude.
        val dyM = 1.5 * hexRadiusM
        val dLat = dyM / 111320.0
        // The cosine is floored at 0.2 so the longitude step stays finite near the poles.
        val cosMap = Math.cos(Math.toRadians(centerLat)).coerceAtLeast(0.2)
        val dLngBase = (hexRadiusM * sqrt3) / (111320.0 * cosMap)
        // For R = 300: 6500 / 519.6 = 12.5, which is clamped to 9. For R = 1000: 3.75 becomes 3.
        val maxRing = (coverRadiusM / (hexRadiusM * sqrt3)).toInt().coerceIn(3, 9)
        val out = ArrayList<HeatCell>((maxRing * 2 + 1) * (maxRing * 2 + 1))
        for (q in -maxRing..maxRing) {
            for (r in -maxRing..maxRing) {
                // Drops the corners of the q/r square, keeping a hexagonal patch. Odd rows sit half a
                // step east, so the column is first sheared per row into axial form.
                val axial = r - (q - (q and 1)) / 2
                if (axial !in (-maxRing)..maxRing || q + axial !in (-maxRing)..maxRing) continue
                // pointy-top satir adimi; tek satirlar yarim adim yana kaydirilir.
                val lat = centerLat + q * dLat
                val lng = centerLng + r * dLngBase + if ((q and 1) == 0) 0.0 else dLngBase / 2.0
                if (Geo.meters(centerLat, centerLng, lat, lng) > coverRadiusM) continue
                // yaricapin biraz disindaki noktalari da say
                var n = 0
                for (p in points) {
                    // With the 1.05 margin, one point can count in neighbouring cells. Cost is
                    // cells × points.
                    if (Geo.meters(lat, lng, p.first, p.second) <= hexRadiusM * 1.05) n++
                }
                out.add(HeatCell(hexRing(lat, lng, hexRadiusM), n))
            }
        }
        return out
    }

    private fun hexRing(lat: Double, lng: Double, radiusM: Double): List<Pair<Double, Double>> {
        val dLat = radiusM / 111320.0
        val cosMap = Math.cos(Math.toRadians(lat)).coerceAtLeast(0.2)
        val dLng = radiusM / (111320.0 * cosMap)
        val ring = ArrayList<Pair<Double, Double>>(7)
        // Seven vertices: i = 6 repeats i = 0, which closes the polygon.
        for (i in 0..6) {
            val a = Math.toRadians(60.0 * i - 30.0) // pointy-top
            ring.add(lat + dLat * Math.sin(a) to lng + dLng * Math.cos(a))
        }
        return ring
    }
}
