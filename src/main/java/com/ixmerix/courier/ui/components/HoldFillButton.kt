/*
 * A hold-to-confirm button. The pointer handler hands every press to holdFillGesture together with
 * the shared progress Animatable and the callbacks. The composable then draws a fill bar whose
 * width fraction is the Animatable's current value. The progress state lives in composition and is
 * re-created when the label changes, while the gesture code only receives it.
 */
package com.ixmerix.courier.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import com.ixmerix.courier.ui.theme.DsRadius
import com.ixmerix.courier.ui.theme.DsType

/**
 * Basılı tutunca soldan sağa dolan onay düğmesi: [onConfirmed] yalnızca [holdMillis] boyunca
 * tutulunca çağrılır. Kapalıyken ([enabled] false) basış yok sayılır.
 */
@Composable
fun HoldFillButton(
    label: String,
    onConfirmed: () -> Unit,
    fillColor: Color,
    containerColor: Color,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onProgress: (Float) -> Unit = {},
    holdMillis: Int = 1200,
) {
    val scope = rememberCoroutineScope()
    // A new label is a new step, so its bar starts empty.
    val progress = remember(label) { Animatable(0f) }
    // The pointerInput keys are only enabled, progress and holdMillis, so a new onConfirmed or
    // onProgress does not restart the gesture coroutine. Reading the callbacks through these
    // states still reaches the latest lambdas.
    val currentOnConfirmed by rememberUpdatedState(onConfirmed)
    val currentOnProgress by rememberUpdatedState(onProgress)
    // When disabled, the container is drawn at 40% alpha to show that it is off.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(56.dp)
            .clip(RoundedCornerShape(DsRadius.pill))
            .background(if (enabled) containerColor else containerColor.copy(alpha = 0.4f))
            .pointerInput(enabled, progress, holdMillis) {
                // When disabled, the block returns without waiting for gestures, so presses are
                // ignored. Because enabled is a key, switching it back on restarts the block and
                // reinstalls the handler.
                if (enabled) {
                    awaitEachGesture {
                        // awaitEachGesture runs this once for every press, from first down to
                        // release, and then waits for the next press.
                        holdFillGesture(scope, progress, { currentOnProgress(it) }, holdMillis) { currentOnConfirmed() }
                    }
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        // The bar is aligned to the start and filled to progress.value of the width: 0 draws
        // nothing and 0.5 covers half. Reading the value during composition redraws the bar as it
        // animates. It is declared before the Text so the label stays on top of it.
        Box(
            Modifier
                .align(Alignment.CenterStart)
                .fillMaxHeight()
                .fillMaxWidth(progress.value)
                .background(fillColor),
        )
        Text(label, style = DsType.button, color = Color.White)
    }
}
