/*
 * Holds the home screen state. reload fetches the courier's orders, home data and profile, applies
 * the tenant policy, and records the active orders in ActiveDutyStore. advance moves an order one
 * status step, accepting it first when needed, and then runs a silent reload. Every update copies
 * the current value of the one MutableStateFlow, so fields a call does not touch, such as
 * heatmapPoints, survive it. loadHeatmap fills only the heatmap points and keeps the old ones when
 * its request fails.
 */
package com.ixmerix.courier.ui.screens.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.ixmerix.courier.AppContainer
import com.ixmerix.courier.core.AppResult
import com.ixmerix.courier.core.getOrNull
import com.ixmerix.courier.core.nextCourierStatus
import com.ixmerix.courier.data.remote.dto.OrderDto
import com.ixmerix.courier.location.ActiveDutyStore
import com.ixmerix.courier.location.OsrmRouter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class HomeViewModel(private val container: AppContainer) : ViewModel() {

    private val _state = MutableStateFlow(HomeState())
    val state: StateFlow<HomeState> = _state.asStateFlow()

    init { reload() }

    /** A silent reload shows no spinner and keeps the last error. */
    fun reload(silent: Boolean = false) {
        // The three requests are awaited one after another, not in parallel.
        viewModelScope.launch {
            if (!silent) _state.value = _state.value.copy(loading = true, error = null)
            val orders = container.orderRepository.mine()
            val home = container.courierRepository.home()
            val me = container.courierRepository.me()
            // Kiracı politikası ana ekran yanıtından gelir.
            home.getOrNull()?.appPolicy?.let { container.settingsStore.applyPolicy(it) }
            // Every order that is not delivered or cancelled counts as active. For example,
            // statuses assigned, delivered and picked_up give two active orders, and the first is
            // the assigned one. If the orders request failed, this is null.
            val active = orders.getOrNull()?.filter { it.status !in listOf("delivered", "cancelled") }
            if (active != null) {
                // The store is updated even with zero active orders, which passes a size of 0 and
                // a null id. It is skipped only when the orders request failed.
                ActiveDutyStore.setHasActiveOrders(container.appContext, active.size, active.firstOrNull()?.id)
            }
            val s = _state.value
            // Every field falls back to its previous value when its request failed. Only a failed
            // orders request sets error; failures of home and me do not. A silent reload keeps
            // whatever error was already shown.
            _state.value = s.copy(
                loading = false,
                me = me.getOrNull() ?: s.me,
                home = home.getOrNull() ?: s.home,
                activeOrders = active ?: s.activeOrders,
                error = if (silent) s.error else (orders as? AppResult.Err)?.message,
            )
        }
    }

    fun loadHeatmap() {
        viewModelScope.launch {
            // A failed heatmap request returns here and leaves the current points as they are.
            val heat = container.courierRepository.heatmap().getOrNull() ?: return@launch
            _state.value = _state.value.copy(heatmapPoints = heat.points.map { it.lat to it.lng })
        }
    }

    /** Moves the order one step, as tracking does: accept first when assigned; picked_up carries the route. */
    fun advance(order: OrderDto) {
        // With no next status, the function returns before anything else, so even the old error
        // stays in place.
        val next = nextCourierStatus(order.status) ?: return
        val repo = container.orderRepository
        viewModelScope.launch {
            _state.value = _state.value.copy(error = null)
            // An assigned order must be accepted before its status changes. If acceptance fails,
            // its message is shown and the status is left untouched.
            if (order.status == "assigned") {
                val accepted = repo.accept(order.id)
                if (accepted is AppResult.Err) {
                    _state.value = _state.value.copy(error = accepted.message)
                    return@launch
                }
            }
            val fromLat = order.pickupLat ?: order.restaurantLat
            val fromLng = order.pickupLng ?: order.restaurantLng
            val toLat = order.deliveryLat
            val toLng = order.deliveryLng
            // A route is requested only for the move to picked_up, and only when the origin, which
            // is pickup falling back to restaurant, and the delivery point are all known.
            val route = if (next == "picked_up" && fromLat != null && fromLng != null && toLat != null && toLng != null) {
                OsrmRouter.driving(fromLat, fromLng, toLat, toLng)
            } else {
                emptyList()
            }
            // The route is sent only if it has at least two points. A shorter or empty result
            // falls back to a plain status update.
            val res = if (route.size >= 2) repo.updateStatusWithRoute(order.id, next, 1, route) else repo.updateStatus(order.id, next)
            when (res) {
                is AppResult.Ok -> reload(true)
                is AppResult.Err -> _state.value = _state.value.copy(error = res.message)
            }
        }
    }

    companion object {
        /**
         * The factory returns a HomeViewModel whatever class is requested. The cast is unchecked,
         * so it only holds for this class.
         */
        fun factory(container: AppContainer) = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = HomeViewModel(container) as T
        }
    }
}
