/*
 * Moves a location onto a route polyline of (lat, lng) pairs, or measures how far the location is
 * from it. Both public methods walk every consecutive segment. closestOnSegment projects the point
 * in plain degree space, and Geo.meters gives the real distance, which picks the best segment.
 * snap returns the projected point only if it lies within the threshold.
 */
package com.ixmerix.courier.location

/** Konumu polyline (OSRM rotası) üzerine oturtur. */
object SnapToRoad {
    /**
     * Default snap threshold in meters.
     */
    const val MAX_SNAP_M = 50.0

    /**
     * Verilen rotaya en yakın segment üzerindeki en yakın noktaya oturtur.
     * [maxSnapM] aşılırsa orijinali döner.
     */
    fun snap(
        lat: Double,
        lng: Double,
        route: List<Pair<Double, Double>>,
        maxSnapM: Double = MAX_SNAP_M,
    ): Pair<Double, Double> {
        // A route with fewer than two points has no segment, so the location is returned
        // unchanged.
        if (route.size < 2) return lat to lng
        var bestLat = lat
        var bestLng = lng
        var best = Double.MAX_VALUE
        for (i in 0 until route.lastIndex) {
            val a = route[i]
            val b = route[i + 1]
            val c = closestOnSegment(lat, lng, a.first, a.second, b.first, b.second)
            val d = Geo.meters(lat, lng, c.first, c.second)
            if (d < best) {
                best = d
                bestLat = c.first
                bestLng = c.second
            }
        }
        // A distance exactly equal to the threshold still snaps.
        return if (best <= maxSnapM) bestLat to bestLng else lat to lng
    }

    /** Konumun rotaya metre cinsinden mesafesi (en yakın segment). */
    fun distanceM(lat: Double, lng: Double, route: List<Pair<Double, Double>>): Double {
        // Double.MAX_VALUE means there is no route, so any threshold comparison treats the
        // location as far away.
        if (route.size < 2) return Double.MAX_VALUE
        var best = Double.MAX_VALUE
        for (i in 0 until route.lastIndex) {
            val a = route[i]
            val b = route[i + 1]
            val c = closestOnSegment(lat, lng, a.first, a.second, b.first, b.second)
            val d = Geo.meters(lat, lng, c.first, c.second)
            if (d < best) best = d
        }
        return best
    }

    /** (px,py) noktasının [a,b] doğru parçası üzerindeki en yakın noktası. */
    private fun closestOnSegment(
        px: Double,
        py: Double,
        ax: Double,
        ay: Double,
        bx: Double,
        by: Double,
    ): Pair<Double, Double> {
        val dx = bx - ax
        val dy = by - ay
        val lenSq = dx * dx + dy * dy
        // A zero-length segment collapses to its first point.
        if (lenSq < 1e-14) return ax to ay
        // Example: for p=(1,1), a=(0,0), b=(2,0), t=2/4=0.5, which gives (1,0). For p=(3,1), t=1.5
        // is clamped to 1, which gives b.
        var t = ((px - ax) * dx + (py - ay) * dy) / lenSq
        t = t.coerceIn(0.0, 1.0)
        return (ax + t * dx) to (ay + t * dy)
    }
}
