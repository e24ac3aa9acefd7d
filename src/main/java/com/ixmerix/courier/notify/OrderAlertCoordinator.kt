/*
 * Wires the live client's assigned and pool-added callbacks so that each one notifies through the
 * notifier and then signals refresh. Snapshot lists go straight to the notifier.
 */
package com.ixmerix.courier.notify

import android.content.Context
import com.ixmerix.courier.core.DeviceIdProvider
import com.ixmerix.courier.data.local.SessionStore
import com.ixmerix.courier.data.local.SettingsStore
import com.ixmerix.courier.data.remote.dto.OrderDto
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Canlı istemciden gelen atama/havuz olaylarını bildirim katmanına bağlar.
 */
class OrderAlertCoordinator(
    context: Context,
    session: SessionStore,
    settings: SettingsStore,
    deviceIdProvider: DeviceIdProvider,
) {
    val notifier = OrderAlertNotifier(context, settings)
    /**
     * tryEmit never suspends, and the one extra slot holds a signal while a collector is busy.
     * Further signals are dropped, and with no collector they are discarded.
     */
    private val _refresh = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val refresh: SharedFlow<Unit> = _refresh.asSharedFlow()

    val live = CourierLiveClient(
        context = context,
        session = session,
        settings = settings,
        deviceIdProvider = deviceIdProvider,
        onOrderAssigned = { order ->
            notifier.onAssigned(order)
            _refresh.tryEmit(Unit)
        },
        onOrderPoolAdded = { order ->
            notifier.onPool(order)
            _refresh.tryEmit(Unit)
        },
    )

    fun start() {
        // Readies the notifier before the live client starts, so no callback reaches it first.
        notifier.ensureChannel()
        live.start()
    }

    fun stop() {
        live.stop()
    }

    fun onSnapshot(orders: List<OrderDto>) {
        notifier.ingestSnapshot(orders)
    }

    fun onPoolSnapshot(orders: List<OrderDto>) {
        notifier.ingestPoolSnapshot(orders)
    }
}
