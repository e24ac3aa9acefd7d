/*
 * A disposable effect result whose dispose does nothing.
 */
package com.ixmerix.courier.ui.screens.tracking

import androidx.compose.runtime.DisposableEffectResult

internal class TrackingMapDisposeNoop : DisposableEffectResult {
    override fun dispose() = Unit
}
