/*
 * Holds splash status: loading flag, login result, optional update info and error.
 */
package com.ixmerix.courier.ui.screens.splash

import com.ixmerix.courier.data.remote.dto.CheckUpdateDto

data class SplashState(
    val loading: Boolean = true,
    val loggedIn: Boolean = false,
    val update: CheckUpdateDto? = null,
    val error: String? = null,
)
