package com.ixmerix.courier.ui.screens.home

import androidx.compose.runtime.DisposableEffectResult

/**
 * Calls [onOverlayChrome] with false when the effect is disposed.
 */
class OverlayChromeDisposable(
    private val onOverlayChrome: (Boolean) -> Unit
) : DisposableEffectResult {

    /**
     * Also runs when the effect's keys change, resetting chrome before the next run.
     */
    override fun dispose() {
        onOverlayChrome(false)
    }
}
