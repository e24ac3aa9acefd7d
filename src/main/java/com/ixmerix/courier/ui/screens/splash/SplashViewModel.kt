/*
 * Decides once, at creation, whether a saved session exists and whether the server offers an
 * update, then publishes both in one SplashState. The session is read before the update check. The
 * state is replaced as a whole rather than copied, so both branches set loading to false.
 */
package com.ixmerix.courier.ui.screens.splash

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.ixmerix.courier.AppContainer
import com.ixmerix.courier.core.AppResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Açılış: kayıtlı oturumu okur ve sürüm kontrolü yapar. */
class SplashViewModel(private val container: AppContainer) : ViewModel() {
    private val _state = MutableStateFlow(SplashState())
    val state: StateFlow<SplashState> = _state.asStateFlow()

    init {
        viewModelScope.launch {
            // The session is read before the network call, so loggedIn is filled whichever way the
            // check ends.
            val loggedIn = container.sessionStore.isLoggedIn()
            // A failed check only fills error; the splash then continues with no update.
            _state.value = when (val r = container.otaRepository.check()) {
                is AppResult.Ok -> SplashState(loading = false, loggedIn = loggedIn, update = r.value)
                is AppResult.Err -> SplashState(loading = false, loggedIn = loggedIn, error = r.message)
            }
        }
    }

    companion object {
        fun factory(container: AppContainer) = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                SplashViewModel(container) as T
        }
    }
}
