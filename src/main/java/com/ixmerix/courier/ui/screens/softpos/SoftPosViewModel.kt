/*
 * Drives the soft POS payment screen for one order. On creation it loads the order and opens a
 * payment session, then publishes progress through one read-only state flow. confirmTap needs the
 * session's provider transaction id, so it does nothing until start has succeeded.
 */
package com.ixmerix.courier.ui.screens.softpos

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.ixmerix.courier.AppContainer
import com.ixmerix.courier.core.AppResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SoftPosViewModel(
    private val orderId: String,
    private val container: AppContainer,
) : ViewModel() {
    private val _state = MutableStateFlow(SoftPosState())
    val state: StateFlow<SoftPosState> = _state.asStateFlow()

    init {
        // start is public, so it can be called again to retry; each call launches a new coroutine.
        start()
    }

    fun start() {
        viewModelScope.launch {
            // This replaces the whole state, dropping any earlier order, session or success flag.
            _state.value = SoftPosState(loading = true)
            // The two calls run one after the other. A failed order load is tolerated and leaves
            // order null, while a failed session ends the attempt with its message.
            val orderRes = container.orderRepository.get(orderId)
            val sessionRes = container.paymentRepository.initiateSoftPos(orderId)
            if (sessionRes is AppResult.Err) {
                _state.value = SoftPosState(loading = false, error = sessionRes.message)
                return@launch
            }
            // sessionRes can only be Ok here, because the Err case returned above.
            _state.value = SoftPosState(
                loading = false,
                order = (orderRes as? AppResult.Ok)?.value,
                session = (sessionRes as AppResult.Ok).value,
                waitingNfc = true,
            )
        }
    }

    /** Confirms the tap for the current session through the mock payment endpoint. */
    fun confirmTap() {
        // Without a session, for example after a failed start, the tap is ignored.
        val txn = _state.value.session?.providerTxnId ?: return
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true, error = null)
            // Any status but "succeeded" is unpaid with an error; every Ok reply clears waitingNfc.
            when (val r = container.paymentRepository.confirmMock(txn)) {
                is AppResult.Ok -> _state.value = _state.value.copy(
                    loading = false,
                    succeeded = r.value.status == "succeeded",
                    error = if (r.value.status != "succeeded") "Tahsilat tamamlanamadı" else null,
                    waitingNfc = false,
                )
                is AppResult.Err -> _state.value = _state.value.copy(loading = false, error = r.message)
            }
        }
    }

    companion object {
        /**
         * The factory passes orderId and container to the constructor; it ignores modelClass and
         * always builds a SoftPosViewModel.
         */
        fun factory(orderId: String, container: AppContainer): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    SoftPosViewModel(orderId, container) as T
            }
    }
}
