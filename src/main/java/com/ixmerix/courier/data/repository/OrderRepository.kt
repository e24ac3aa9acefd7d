/*
 * Forwards courier order operations to two remote APIs, each call wrapped in
 * ApiErrorParser.wrapSuspend so callers get its result type instead of raw responses. Most methods
 * pass the order id straight through. The route methods also convert coordinate pairs into nested
 * lists before sending. No state is held beyond the two injected APIs.
 */
package com.ixmerix.courier.data.repository

import com.ixmerix.courier.data.remote.ApiErrorParser
import com.ixmerix.courier.data.remote.api.OrderApi
import com.ixmerix.courier.data.remote.api.ProxyCallApi
import com.ixmerix.courier.data.remote.dto.OrderStatusUpdateRequest
import com.ixmerix.courier.data.remote.dto.RouteLockRequest

class OrderRepository(
    private val api: OrderApi,
    private val proxyCallApi: ProxyCallApi
) {
    suspend fun mine() = ApiErrorParser.wrapSuspend { api.mine() }
    suspend fun pool() = ApiErrorParser.wrapSuspend { api.pool() }
    suspend fun claim(id: String) = ApiErrorParser.wrapSuspend { api.claim(id) }
    suspend fun get(id: String) = ApiErrorParser.wrapSuspend { api.get(id) }
    suspend fun accept(id: String) = ApiErrorParser.wrapSuspend { api.accept(id) }

    /**
     * This is the only call that goes to proxyCallApi instead of api, and it takes the same order
     * id.
     */
    suspend fun proxyCall(id: String) = ApiErrorParser.wrapSuspend { proxyCallApi.issue(id) }

    /**
     * Status is the only constructor argument, so the request's other fields keep whatever
     * defaults OrderStatusUpdateRequest declares.
     */
    suspend fun updateStatus(id: String, status: String) =
        ApiErrorParser.wrapSuspend { api.updateStatus(id, OrderStatusUpdateRequest(status)) }

    suspend fun updateStatusWithRoute(
        id: String,
        status: String,
        stage: Int,
        points: List<Pair<Double, Double>>
    ) = ApiErrorParser.wrapSuspend {
        // Each point pair becomes a two-element list in the same order, e.g. (41.0, 29.0) to
        // [41.0, 29.0]; routeLocked is always sent as true.
        api.updateStatus(
            id,
            OrderStatusUpdateRequest(
                status = status,
                currentStage = stage,
                lockedPolyline = points.map { listOf(it.first, it.second) },
                routeLocked = true
            )
        )
    }

    /**
     * Sends the same stage and converted polyline as updateStatusWithRoute, but through
     * api.lockRoute and without any status change.
     */
    suspend fun lockRoute(id: String, stage: Int, points: List<Pair<Double, Double>>) =
        ApiErrorParser.wrapSuspend {
            api.lockRoute(
                id,
                RouteLockRequest(
                    currentStage = stage,
                    lockedPolyline = points.map { listOf(it.first, it.second) },
                    routeLocked = true
                )
            )
        }
}
