/*
 * Fetches a driving route between two coordinates from a routing HTTP service and returns it as a
 * list of (lat, lng) pairs. driving() runs on the IO dispatcher and tries each endpoint in order.
 * It accepts the first answer that has at least two points. Because fetch turns every failure into
 * an empty list, any endpoint failure just moves on to the next one. When all endpoints fail, it
 * falls back to the straight line from straight().
 */
package com.ixmerix.courier.location

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object OsrmRouter {
    private val endpoints = listOf(
        "https://router.project-osrm.org/route/v1/driving/",
        "https://routing.openstreetmap.de/routed-car/route/v1/driving/"
    )

    suspend fun driving(fromLat: Double, fromLng: Double, toLat: Double, toLng: Double): List<Pair<Double, Double>> =
        withContext(Dispatchers.IO) {
            // Sonlu olmayan koordinatlarla istek atılmaz
            if (!fromLat.isFinite() || !fromLng.isFinite() || !toLat.isFinite() || !toLng.isFinite()) {
                return@withContext emptyList()
            }
            // The request puts longitude before latitude. overview=full asks for the complete
            // geometry, and geometries=geojson returns it as [lng, lat] arrays.
            val path = "$fromLng,$fromLat;$toLng,$toLat?overview=full&geometries=geojson"
            for (base in endpoints) {
                val pts = fetch("$base$path")
                // Fewer than two points, including the empty list that fetch returns on failure,
                // counts as no route, so the next endpoint is tried.
                if (pts.size >= 2) return@withContext pts
            }
            // Reached only when no endpoint produced a usable route.
            straight(fromLat, fromLng, toLat, toLng)
        }

    /** Rota alınamadığında kullanılan düz hat: başlangıç, orta nokta ve bitiş (aynı noktada yalnızca iki nokta). */
    fun straight(fromLat: Double, fromLng: Double, toLat: Double, toLng: Double): List<Pair<Double, Double>> {
        // Identical endpoints skip the midpoint. Otherwise, for example, straight(0.0, 0.0, 2.0,
        // 4.0) gives (0,0), (1,2), (2,4).
        if (fromLat == toLat && fromLng == toLng) return listOf(fromLat to fromLng, toLat to toLng)
        val mid1 = (fromLat + toLat) / 2.0
        val mid2 = (fromLng + toLng) / 2.0
        return listOf(fromLat to fromLng, mid1 to mid2, toLat to toLng)
    }

    /**
     * Returns an empty list on a non-2xx status, a blank body, a body code other than "Ok",
     * missing routes, or any exception such as a network or JSON error.
     */
    private fun fetch(url: String): List<Pair<Double, Double>> { return try {
        val conn = (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = 10_000
            readTimeout = 10_000
            requestMethod = "GET"
            instanceFollowRedirects = true
            setRequestProperty("Accept", "application/json")
            setRequestProperty("User-Agent", "DropSync-Courier/1.3 (Android; route)")
        }
        val code = conn.responseCode
        // errorStream can be null, and then text falls back to an empty string.
        val text = (if (code in 200..299) conn.inputStream else conn.errorStream)
            ?.bufferedReader()?.use { it.readText() } ?: ""
        conn.disconnect()
        if (code !in 200..299 || text.isBlank()) emptyList()
        else {
            val root = JSONObject(text)
            if (root.optString("code") != "Ok") emptyList()
            else {
                val routes = root.optJSONArray("routes") ?: return emptyList()
                if (routes.length() == 0) return emptyList()
                // Only the first route is used. A missing geometry or coordinates key throws, and
                // the catch turns that into an empty list.
                val coords = routes.getJSONObject(0)
                    .getJSONObject("geometry")
                    .getJSONArray("coordinates")
                buildList {
                    for (i in 0 until coords.length()) {
                        val p = coords.getJSONArray(i)
                        // GeoJSON positions are [lng, lat], so they are swapped here to the
                        // lat-first order used elsewhere.
                        add(p.getDouble(1) to p.getDouble(0)) // lat,lng
                    }
                }
            }
        }
    } catch (_: Exception) {
        emptyList()
    } }
}
