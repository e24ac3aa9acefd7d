/*
 * Loads the courier's earnings once, when the view model is created, and publishes the outcome as
 * a read-only StateFlow of EarningsState. The companion factory lets a screen build it from the
 * app container.
 */
package com.ixmerix.courier.ui.screens.earnings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.ixmerix.courier.AppContainer
import com.ixmerix.courier.core.AppResult

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class EarningsViewModel(private val container: AppContainer) : ViewModel() {

    private val _state = MutableStateFlow(EarningsState())
    val state: StateFlow<EarningsState> = _state.asStateFlow()

    init {
        // There is exactly one request and no reload. Either branch replaces the whole state with
        // loading set to false: Ok fills data and Err fills error.
        viewModelScope.launch {
            _state.value = when (val res = container.courierRepository.earnings()) {
                is AppResult.Ok -> EarningsState(loading = false, data = res.value)
                is AppResult.Err -> EarningsState(loading = false, error = res.message)
            }
        }
    }

    companion object {
        /**
         * The factory returns an EarningsViewModel whatever modelClass is requested. The cast is
         * unchecked, so it only holds when this class is the one asked for.
         */
        fun factory(container: AppContainer) = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                EarningsViewModel(container) as T
        }
    }
}
