/*
 * Loads the courier's own slots on creation and adds new slots one at a time. Items, loading,
 * creating and error all live in one SlotsState flow. reload returns its Job, so create can wait
 * for the refreshed list before setting its final state.
 */
package com.ixmerix.courier.ui.screens.slots

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.ixmerix.courier.AppContainer
import com.ixmerix.courier.core.AppResult

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SlotsViewModel(private val container: AppContainer) : ViewModel() {

    private val _state = MutableStateFlow(SlotsState())
    val state: StateFlow<SlotsState> = _state.asStateFlow()

    init {
        reload()
    }

    /**
     * The error is cleared when loading starts, so any earlier message disappears at that point.
     * The items are replaced only on success and keep their old value on failure.
     */
    fun reload() =
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true, error = null)
            _state.value = when (val res = container.slotRepository.mine()) {
                is AppResult.Ok -> _state.value.copy(loading = false, items = res.value)
                is AppResult.Err -> _state.value.copy(loading = false, error = res.message)
            }
        }

    /**
     * Stores each (startsAt, endsAt) in turn and stops at the first refusal. The list is reloaded
     * before the refusal is put into error, since reload clears error.
     */
    fun create(times: List<Pair<String, String>>) {
        viewModelScope.launch {
            _state.value = _state.value.copy(creating = true, error = null)
            // The requests run in order. For slots A, B and C where B is refused, A is stored, C
            // is never sent, and B's message becomes the refusal.
            val refusal = times.firstNotNullOfOrNull { (startsAt, endsAt) ->
                (container.slotRepository.create(startsAt, endsAt, "") as? AppResult.Err)?.message
            }
            // Joining here keeps creating true until the refreshed list has reached the state.
            reload().join()
            // Without a refusal, any error set by the reload is kept.
            _state.value = _state.value.copy(creating = false, error = refusal ?: _state.value.error)
        }
    }

    companion object {
        fun factory(container: AppContainer) = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                SlotsViewModel(container) as T
        }
    }
}
