/*
 * Builds and remembers a route, as a list of coordinate pairs, for one order stage in Compose.
 * rememberStaticRoute keeps one StaticRoutePlanner across recompositions and seeds the route state
 * from its server-lock result. Two effects then update that state, one when the lock or polyline
 * changes and one when the start point changes. In both, a locked server polyline of at least two
 * points is used before the planner is asked to fetch.
 */
package com.ixmerix.courier.location

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

/** Sunucudan gelen ham polyline listesini güvenli listeye çevirir; iki değerden kısa noktalar atlanır. */
fun parseLockedPolyline(raw: List<List<Double>>?): List<Pair<Double, Double>> {
    if (raw.isNullOrEmpty()) return emptyList()
    // Values after the second in a point are ignored, so [[1.0, 2.0, 9.0], [3.0]] gives [(1.0,
    // 2.0)].
    return raw.mapNotNull { point ->
        if (point.size < 2) null else point[0] to point[1]
    }
}

@Composable
fun rememberStaticRoute(
    orderId: String?,
    stage: Int,
    routeLocked: Boolean,
    serverPolyline: List<Pair<Double, Double>>,
    fromLat: Double?,
    fromLng: Double?,
    toLat: Double?,
    toLng: Double?,
    persistLock: suspend (stage: Int, polyline: List<Pair<Double, Double>>) -> Unit,
): List<Pair<Double, Double>> {
    // Not keyed, so the same planner is kept across order and stage changes.
    val planner = remember { StaticRoutePlanner() }
    // The state is rebuilt only when orderId or stage changes.
    var route by remember(orderId, stage) {
        mutableStateOf(planner.applyServerLock(orderId, stage, routeLocked, serverPolyline))
    }

    // Sunucu kilidi değiştiğinde: kilitli polyline varsa onu kullan, yoksa planlayıcıya bağla.
    LaunchedEffect(orderId, stage, routeLocked, serverPolyline) {
        // A lock with fewer than two points falls through to the planner.
        if (routeLocked && serverPolyline.size >= 2) {
            route = planner.applyServerLock(orderId, stage, true, serverPolyline)
            return@LaunchedEffect
        }
        planner.bindAndMaybeFetch(
            orderId = orderId,
            stage = stage,
            routeLocked = routeLocked,
            serverPolyline = serverPolyline,
            fromLat = fromLat,
            fromLng = fromLng,
            toLat = toLat,
            toLng = toLng,
            persist = persistLock,
        )
        route = planner.route
    }

    // Başlangıç konumu geldiğinde: henüz rota yoksa bir kez hesaplat.
    LaunchedEffect(orderId, stage, fromLat, fromLng) {
        if (orderId.isNullOrBlank()) return@LaunchedEffect
        if (routeLocked && serverPolyline.size >= 2) {
            route = planner.applyServerLock(orderId, stage, true, serverPolyline)
            return@LaunchedEffect
        }
        if (fromLat == null || fromLng == null) return@LaunchedEffect
        // A planner route that already exists is reused, so a new start point does not trigger
        // another fetch.
        if (planner.route.size >= 2) {
            route = planner.route
            return@LaunchedEffect
        }
        // This passes the unlocked path even when routeLocked is true with a short polyline.
        planner.bindAndMaybeFetch(
            orderId = orderId,
            stage = stage,
            routeLocked = false,
            serverPolyline = emptyList(),
            fromLat = fromLat,
            fromLng = fromLng,
            toLat = toLat,
            toLng = toLng,
            persist = persistLock,
        )
        route = planner.route
    }

    return route
}
