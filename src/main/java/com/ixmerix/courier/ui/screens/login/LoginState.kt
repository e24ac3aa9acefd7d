/*
 * Login form state: entered credentials, progress and error, plus flags for success and a forced
 * password change.
 */
package com.ixmerix.courier.ui.screens.login

data class LoginState(
    val phone: String = "",
    val password: String = "",
    val loading: Boolean = false,
    val error: String? = null,
    val success: Boolean = false,
    val mustChangePassword: Boolean = false,
)
