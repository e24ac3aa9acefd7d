/*
 * Writes each Float a flow emits into a Compose float state, so readers of that state see each new
 * value.
 */
package com.ixmerix.courier.ui.screens.home

import androidx.compose.runtime.MutableFloatState

import kotlinx.coroutines.flow.FlowCollector

private class CompassCollector(private val compassDelegate: MutableFloatState) : FlowCollector<Float> {
    override suspend fun emit(value: Float) {
        compassDelegate.floatValue = value
    }
}
