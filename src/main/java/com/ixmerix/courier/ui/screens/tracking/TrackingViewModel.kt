/*
 * Loads one delivery order into a screen state stream and runs the courier's status actions on it.
 * reload runs once at construction; it records whether the order counts as an active duty and
 * starts tracking. Each mutating action goes through runAction, which marks actionLoading, awaits
 * a repository result and either replaces the shown order or sets error. advance reads the order
 * currently held in state, so its pre-accept and routing steps depend on a completed load.
 */
package com.ixmerix.courier.ui.screens.tracking

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.ixmerix.courier.AppContainer
import com.ixmerix.courier.core.AppResult
import com.ixmerix.courier.data.remote.dto.OrderDto
import com.ixmerix.courier.location.ActiveDutyStore
import com.ixmerix.courier.location.OsrmRouter
import com.ixmerix.courier.location.TrackingController
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class TrackingViewModel(
    private val orderId: String,
    private val container: AppContainer,
) : ViewModel() {

    /**
     * Single source of screen state; every update copies the current value so unrelated fields
     * survive.
     */
    private val _state = MutableStateFlow(TrackingState())
    val state: StateFlow<TrackingState> = _state.asStateFlow()

    init { reload() }

    fun reload() {
        viewModelScope.launch {
            // Clearing error here means a retry hides the old message while loading.
            _state.value = _state.value.copy(loading = true, error = null)
            when (val res = container.orderRepository.get(orderId)) {
                is AppResult.Ok -> {
                    // Sipariş teslim edilmemiş/iptal edilmemişse aktif görev
                    // olarak kaydedilir, aksi halde kayıt temizlenir.
                    val isActive = res.value.status !in listOf("delivered", "cancelled")
                    ActiveDutyStore.setHasActiveOrders(
                        context = container.appContext,
                        count = if (isActive) 1 else 0,
                        firstOrderId = if (isActive) res.value.id else null,
                    )
                    // Any exception from starting tracking is swallowed, so the order is still
                    // shown; it is started even when the order is delivered or cancelled.
                    runCatching { TrackingController.start(container.appContext) }
                    _state.value = _state.value.copy(loading = false, order = res.value)
                }
                is AppResult.Err -> {
                    // Only loading and error change, so a previously loaded order stays visible
                    // after a failed reload.
                    _state.value = _state.value.copy(loading = false, error = res.message)
                }
            }
        }
    }

    fun accept() = runAction { container.orderRepository.accept(orderId) }

    fun advance(nextStatus: String) = runAction {
        // "assigned" → "arrived_restaurant" geçişinden önce sipariş kabul
        // edilir; kabul başarısız olursa hata döndürülür.
        val current = _state.value.order
        // current is null until a load succeeds; then the accept step is skipped and only the
        // plain status update runs.
        if (current?.status == "assigned" && nextStatus == "arrived_restaurant") {
            val accepted = container.orderRepository.accept(orderId)
            // Returning the Err makes runAction show the accept failure, and the status update is
            // never sent.
            if (accepted is AppResult.Err) return@runAction accepted
        }
        // picked_up geçişinde alış noktasından (yoksa restorandan) teslimat
        // noktasına rota hesaplanıp durumla birlikte gönderilir. Rota
        // alınamazsa yalnızca durum güncellenir.
        if (nextStatus == "picked_up" && current != null) {
            // Latitude and longitude fall back to the restaurant independently of each other.
            val pickupLat = current.pickupLat ?: current.restaurantLat
            val pickupLng = current.pickupLng ?: current.restaurantLng
            val deliveryLat = current.deliveryLat
            val deliveryLng = current.deliveryLng
            if (pickupLat != null && pickupLng != null &&
                deliveryLat != null && deliveryLng != null
            ) {
                val route = OsrmRouter.driving(pickupLat, pickupLng, deliveryLat, deliveryLng)
                // A route needs at least two points; an empty or single-point result falls back to
                // updateStatus.
                if (route.size >= 2) {
                    container.orderRepository.updateStatusWithRoute(
                        orderId,
                        nextStatus,
                        stage = 1,
                        points = route,
                    )
                } else {
                    container.orderRepository.updateStatus(orderId, nextStatus)
                }
            } else {
                container.orderRepository.updateStatus(orderId, nextStatus)
            }
        } else {
            container.orderRepository.updateStatus(orderId, nextStatus)
        }
    }

    fun requestProxyCall() {
        viewModelScope.launch {
            _state.value = _state.value.copy(actionLoading = true, error = null)
            // On success only proxy changes; the shown order is kept.
            when (val res = container.orderRepository.proxyCall(orderId)) {
                is AppResult.Ok -> _state.value = _state.value.copy(actionLoading = false, proxy = res.value)
                is AppResult.Err -> _state.value = _state.value.copy(actionLoading = false, error = res.message)
            }
        }
    }

    /**
     * Both outcomes clear actionLoading. On success the returned order replaces the shown one.
     */
    private fun runAction(block: suspend () -> AppResult<OrderDto>) {
        // Calls are not queued; each launch writes state when it finishes, so overlapping actions
        // end with whichever result arrives last.
        viewModelScope.launch {
            _state.value = _state.value.copy(actionLoading = true, error = null)
            when (val res = block()) {
                is AppResult.Ok -> _state.value = _state.value.copy(actionLoading = false, order = res.value)
                is AppResult.Err -> _state.value = _state.value.copy(actionLoading = false, error = res.message)
            }
        }
    }

    companion object {
        /**
         * The created model is bound to this orderId and container; modelClass is ignored.
         */
        fun factory(orderId: String, container: AppContainer) =
            object : ViewModelProvider.Factory {
                // The cast is unchecked because create always builds a TrackingViewModel whatever
                // T is requested.
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    TrackingViewModel(orderId, container) as T
            }
    }
}
