/*
 * Holds the login form as one LoginState in a StateFlow and turns submit into an
 * authRepository.login call. The phone is stored in its spaced display form and is stripped back
 * to digits only at submit. Every edit clears the error. On success the state records success and
 * whether the server requires a password change.
 */
package com.ixmerix.courier.ui.screens.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.ixmerix.courier.AppContainer
import com.ixmerix.courier.core.AppResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class LoginViewModel(private val container: AppContainer) : ViewModel() {
    private val _state = MutableStateFlow(LoginState())
    val state: StateFlow<LoginState> = _state.asStateFlow()

    fun onPhone(value: String) {
        // The phone is reformatted on every keystroke: typing "053212" stores "0532 12".
        _state.value = _state.value.copy(phone = formatPhoneInput(value), error = null)
    }

    fun onPassword(value: String) {
        _state.value = _state.value.copy(password = value, error = null)
    }

    fun submit() {
        val s = _state.value
        // Taps are ignored while a login is in flight.
        if (s.loading) return
        val phone = normalizePhone(s.phone)
        if (phone.isBlank() || s.password.isBlank()) {
            _state.value = s.copy(error = "Telefon ve şifre girin.")
            return
        }
        _state.value = s.copy(loading = true, error = null)
        viewModelScope.launch {
            // Results are copied onto the current state, not onto the snapshot s, so edits made
            // during loading are kept.
            _state.value = when (val r = container.authRepository.login(phone, s.password)) {
                is AppResult.Ok -> _state.value.copy(loading = false, success = true, mustChangePassword = r.value.mustChangePassword)
                is AppResult.Err -> _state.value.copy(loading = false, error = r.message)
            }
        }
    }

    companion object {
        fun factory(container: AppContainer) = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                LoginViewModel(container) as T
        }

        /** Digits only, at most 11, masked as "05xx xxx xx xx". */
        fun formatPhoneInput(raw: String): String {
            // The ranges split 11 digits as 4-3-2-2, so "05321234567" gives "0532 123 45 67".
            // Empty groups are dropped, so partial input gets no trailing space, and take(11)
            // discards any twelfth digit.
            val d = normalizePhone(raw).take(11)
            return listOf(0..3, 4..6, 7..8, 9..10)
                .mapNotNull { r -> d.drop(r.first).take(r.last - r.first + 1).ifEmpty { null } }
                .joinToString(" ")
        }

        /** Digits only, e.g. "0532 123 45 67" gives "05321234567". */
        fun normalizePhone(raw: String): String = raw.filter { it.isDigit() }
    }
}
