/*
 * Holds the courier's orders screen state: their own orders, a pool list when pool mode is on, the
 * tab, loading and error, and claim progress. reload fetches both lists, rebuilds the state, hands
 * a snapshot to order alerts and may auto-accept an assigned order. It runs once at creation and
 * again silently on every alerts refresh. claim takes a pool order, and consumeClaimedOrder clears
 * the one-shot claimed id afterwards.
 */
package com.ixmerix.courier.ui.screens.orders

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.ixmerix.courier.AppContainer
import com.ixmerix.courier.core.AppResult
import com.ixmerix.courier.core.DistributionCopy

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class OrdersViewModel(
    private val container: AppContainer,
    initialTab: String? = null,
) : ViewModel() {

    /**
     * Read only once, to pick the starting tab; reload re-reads the setting on each run, so later
     * changes still apply.
     */
    private val poolModeEnabled = container.settingsStore.poolMode()
    private val _state = MutableStateFlow(
        OrdersState(
            tab = initialTab ?: if (poolModeEnabled) "pool" else "mine",
            poolMode = poolModeEnabled,
            courierClaim = container.settingsStore.courierClaim(),
        ),
    )
    val state: StateFlow<OrdersState> = _state.asStateFlow()

    init {
        reload()
        viewModelScope.launch {
            // Lives as long as viewModelScope; each emission reloads silently, so the current
            // lists stay visible without a loading flag.
            container.orderAlerts.refresh.collect { reload(silent = true) }
        }
    }

    fun selectTab(tab: String) {
        _state.value = _state.value.copy(tab = tab)
    }

    fun reload(silent: Boolean = false) {
        viewModelScope.launch {
            val pool = container.settingsStore.poolMode()
            val claim = container.settingsStore.courierClaim()
            // Silent runs keep the old error and flags until the rebuilt state replaces them.
            if (!silent) {
                _state.value = _state.value.copy(
                    loading = true,
                    poolMode = pool,
                    courierClaim = claim,
                    error = null,
                )
            }
            try {
                val mineResult = container.orderRepository.mine()
                val poolResult = if (pool) container.orderRepository.pool() else AppResult.Ok(emptyList())
                val mine = (mineResult as? AppResult.Ok)?.value.orEmpty()
                val poolList = (poolResult as? AppResult.Ok)?.value.orEmpty()
                // A failed call yields an empty list, and the mine error wins over the pool error.
                // Example: mine Ok with 3 orders and pool Err "timeout" give 3 items, no pool
                // items and error "timeout".
                val err = (mineResult as? AppResult.Err)?.message
                    ?: (poolResult as? AppResult.Err)?.message

                // Without pool mode there is no pool list, so the tab is forced to "mine".
                val tab = when {
                    !pool -> "mine"
                    else -> _state.value.tab
                }

                // The state is rebuilt, not copied, so the claim fields are carried over by hand;
                // otherwise an in-flight claim or a pending claimed id would be lost.
                _state.value = OrdersState(
                    loading = false,
                    poolMode = pool,
                    courierClaim = claim,
                    tab = if (pool) tab else "mine",
                    poolItems = poolList,
                    items = mine,
                    error = err,
                    claimingId = _state.value.claimingId,
                    claimedOrderId = _state.value.claimedOrderId,
                )

                if (!pool) {
                    container.orderAlerts.onSnapshot(mine)
                } else {
                    container.orderAlerts.onPoolSnapshot(poolList)
                }

                // Auto-accept the first order that is still in "assigned" status.
                if (!container.settingsStore.get("auto_accept", true)) return@launch
                // The match ignores case. A successful accept starts another silent reload, which
                // can accept the next assigned order, so orders are accepted one per reload.
                val assigned = mine.firstOrNull { it.status.equals("assigned", true) }
                if (assigned != null) {
                    val accepted = container.orderRepository.accept(assigned.id)
                    if (accepted is AppResult.Ok) reload(silent = true)
                }
            } catch (error: Exception) {
                // Any exception replaces the whole state, so lists and claim fields fall back to
                // OrdersState defaults.
                _state.value = OrdersState(
                    loading = false,
                    poolMode = pool,
                    courierClaim = claim,
                    error = error.message ?: "Siparişler yüklenemedi",
                )
            }
        }
    }

    fun claim(orderId: String) {
        // Claiming is refused locally, and the message depends on whether pool mode is on.
        if (!_state.value.courierClaim) {
            _state.value = _state.value.copy(
                error = if (_state.value.poolMode) {
                    DistributionCopy.claimError()
                } else {
                    "Paketi şirket paneli atar. Atanınca Aktif Siparişler’de görünür."
                },
            )
            return
        }
        viewModelScope.launch {
            // claimingId marks which order shows progress and is cleared on both outcomes.
            _state.value = _state.value.copy(error = null, claimingId = orderId)
            when (val result = container.orderRepository.claim(orderId)) {
                is AppResult.Ok -> {
                    // claimedOrderId stays set across reloads until consumeClaimedOrder clears it.
                    _state.value = _state.value.copy(
                        tab = "mine",
                        claimingId = null,
                        claimedOrderId = orderId,
                    )
                    reload(silent = true)
                }
                is AppResult.Err -> _state.value = _state.value.copy(
                    error = result.message,
                    claimingId = null,
                )
            }
        }
    }

    fun consumeClaimedOrder() {
        _state.value = _state.value.copy(claimedOrderId = null)
    }

    companion object {
        /**
         * The unchecked cast assumes the provider only ever asks this factory for OrdersViewModel.
         */
        fun factory(container: AppContainer, initialTab: String? = null) = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                OrdersViewModel(container, initialTab) as T
        }
    }
}
