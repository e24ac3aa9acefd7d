/*
 * Keeps one route per order and stage so that position changes do not alter it once set. A
 * server-locked polyline of at least two points replaces the state outright. Otherwise, on the
 * first call for an order and stage, the origin is pinned from the current position, a route is
 * fetched and stored, and then handed to persist. applyServerLock does the same bookkeeping
 * without fetching.
 */
package com.ixmerix.courier.location

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Sipariş ve aşama sabitken rotayı sabit tutar:
 * sunucu kilitli rota gönderirse o kullanılır, yoksa OSRM rotası bir kez üretilir
 * ve persist callback'ine verilir. GPS jitter rota mesafesini titretmez.
 */
class StaticRoutePlanner {

    /**
     * Guards the lock fields and route across the suspension points in bindAndMaybeFetch.
     */
    private val mutex = Mutex()

    private var lockedOrderId: String? = null
    private var lockedStage: Int = -1
    private var lockedOrigin: Pair<Double, Double>? = null
    /**
     * Stamped onto each fetch; a result is stored only if its stamp still equals the latest, so an
     * older fetch finishing last is dropped.
     */
    private var fetchGen = 0

    var route: List<Pair<Double, Double>> = emptyList()
        private set

    /**
     * Sunucudan gelen kilitli rotayı belleğe al.
     * Aynı sipariş ve aşama hâlâ aktifse mevcut rota korunur.
     */
    fun applyServerLock(
        orderId: String?,
        stage: Int,
        routeLocked: Boolean,
        polyline: List<Pair<Double, Double>>,
    ): List<Pair<Double, Double>> {
        // A null or blank order clears every field, so the next order starts from nothing.
        if (orderId.isNullOrBlank()) {
            lockedOrderId = null
            lockedStage = -1
            lockedOrigin = null
            route = emptyList()
            return route
        }

        if (routeLocked && polyline.size >= 2) {
            lockedOrderId = orderId
            lockedStage = stage
            lockedOrigin = polyline.first()
            route = polyline
            return route
        }

        // Without a server lock, switching order or stage empties the route (stage 1 to 2 drops
        // it); the same order and stage keeps it.
        if (lockedOrderId != orderId || lockedStage != stage) {
            lockedOrderId = orderId
            lockedStage = stage
            lockedOrigin = null
            route = emptyList()
        }
        return route
    }

    /**
     * @param persist rota üretildikten sonra çağrılan kayıt callback'i; hatası yutulur.
     */
    suspend fun bindAndMaybeFetch(
        orderId: String?,
        stage: Int,
        routeLocked: Boolean,
        serverPolyline: List<Pair<Double, Double>>,
        fromLat: Double?,
        fromLng: Double?,
        toLat: Double?,
        toLng: Double?,
        persist: suspend (stage: Int, polyline: List<Pair<Double, Double>>) -> Unit,
    ) {
        if (orderId.isNullOrBlank() || toLat == null || toLng == null) {
            mutex.withLock {
                lockedOrderId = null
                lockedStage = -1
                lockedOrigin = null
                route = emptyList()
            }
            return
        }

        if (routeLocked && serverPolyline.size >= 2) {
            mutex.withLock {
                lockedOrderId = orderId
                lockedStage = stage
                lockedOrigin = serverPolyline.first()
                route = serverPolyline
            }
            return
        }

        mutex.withLock {
            // A usable route for this order and stage already exists, so nothing is fetched; this
            // is what holds the route steady under jitter.
            if (lockedOrderId == orderId && lockedStage == stage && route.size >= 2) {
                return
            }
            if (lockedOrderId != orderId || lockedStage != stage) {
                lockedOrderId = orderId
                lockedStage = stage
                lockedOrigin = null
                route = emptyList()
            }
        }

        // The origin is fixed once per order and stage from the first known position and later
        // positions are ignored; with no stored origin and no position, the call returns without
        // fetching.
        val origin = mutex.withLock {
            var o = lockedOrigin
            if (o == null && fromLat != null && fromLng != null) {
                o = fromLat to fromLng
                lockedOrigin = o
            }
            o
        } ?: return

        // Rechecked under the lock because another call may have filled the route or switched
        // order since the previous block.
        val shouldFetch = mutex.withLock {
            route.size < 2 &&
                lockedOrderId == orderId &&
                lockedStage == stage
        }
        if (!shouldFetch) return

        fetchGen++
        val gen = fetchGen

        // Runs outside the mutex so other calls are not blocked while waiting; if fewer than two
        // points come back, straight is tried instead.
        var points = OsrmRouter.driving(origin.first, origin.second, toLat, toLng)
        if (points.size < 2) {
            points = OsrmRouter.straight(origin.first, origin.second, toLat, toLng)
        }
        if (points.size < 2) return

        // Yalnızca en son istek ve hâlâ aynı sipariş/aşama için rotayı güncelle
        mutex.withLock {
            if (gen == fetchGen && lockedOrderId == orderId && lockedStage == stage) {
                route = points
                lockedOrigin = origin
            }
        }

        // Called outside the lock with the fetched points and the requested stage.
        runCatching { persist(stage, points) }
    }
}
