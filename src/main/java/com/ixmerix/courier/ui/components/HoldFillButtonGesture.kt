/*
 * Runs a press-and-hold gesture inside a pointer input block. On the first down, a coroutine in
 * the given scope resets progress and fills it linearly to 1 over holdMillis, then calls
 * onConfirmed. On release or cancellation that coroutine is cancelled, and a partial fill animates
 * back to 0 over 180 ms.
 */
package com.ixmerix.courier.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Dokun-bırak/tutma jestini yönetir. Parmak basılıyken doluluk 0→1 animasyonla
 * artar; [holdMillis] sonunda tamamlanınca [onConfirmed] tetiklenir. Erken
 * bırakılırsa doluluk geri söner ve eylem tetiklenmez.
 */
internal suspend fun AwaitPointerEventScope.holdFillGesture(
    scope: CoroutineScope,
    progress: Animatable<Float, AnimationVector1D>,
    onProgress: (Float) -> Unit,
    holdMillis: Int,
    onConfirmed: () -> Unit
) {
    // requireUnconsumed = false lets a down already consumed elsewhere still start the hold.
    awaitFirstDown(requireUnconsumed = false)

    val holdJob = scope.launch {
        progress.snapTo(0f)
        onProgress(0f)
        progress.animateTo(
            targetValue = 1f,
            animationSpec = tween(holdMillis, easing = LinearEasing)
        ) { onProgress(value) }
        // This line runs only if animateTo finishes; an early release cancels the coroutine inside
        // the animation, so the confirm is skipped.
        onConfirmed()
    }

    // Erken bırakma/iptal: doluluğu geri sar.
    waitForUpOrCancellation()
    holdJob.cancel()
    if (progress.value < 1f) {
        scope.launch {
            progress.animateTo(0f, tween(180))
            onProgress(0f)
        }
    }
}
