/*
 * Animates a position toward each new target and reports every intermediate point through onFrame.
 * The first call, and any jump over 400 m, is placed at once. A target within 0.35 m of the one
 * being animated to is ignored. Otherwise a new ValueAnimator starts from the point the running
 * animation has reached, so retargeting mid-flight does not snap back. animFrom and animTo hold
 * the running leg, and current holds the last point emitted.
 */
package com.ixmerix.courier.location

import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator
import com.ixmerix.courier.core.AppConfig

/**
 * Konum güncellemelerini bir önceki konumdan hedefe ("güncel") doğru pürüzsüz animasyonla oynatır.
 * Yeni hedef, süren animasyonun hedefine 0.35 m'den yakınsa yeni animasyon başlatılmaz.
 */
class SmoothMover(private val onFrame: (Double, Double) -> Unit) {
    private var animator: ValueAnimator? = null
    private var animFrom: Pair<Double, Double>? = null
    private var animTo: Pair<Double, Double>? = null

    /**
     * Stays null until the first moveTo, then is updated on every frame.
     */
    var current: Pair<Double, Double>? = null
        private set

    fun moveTo(lat: Double, lng: Double, durationMs: Long = AppConfig.MARKER_ANIM_MS) {
        val target = lat to lng
        val from = current ?: run {
            current = target
            onFrame(lat, lng)
            return
        }

        // Aşırı konum sıçramasında anim yerine ışınla
        if (Geo.meters(from.first, from.second, lat, lng) > 400.0) {
            animator?.cancel()
            current = target
            // Clearing the leg also makes any pending update callback return early.
            animFrom = null
            animTo = null
            onFrame(lat, lng)
            return
        }

        if (animTo != null && Geo.meters(animTo!!.first, animTo!!.second, lat, lng) < 0.35) {
            return
        }

        val running = animator
        val prevFrom = animFrom
        val prevTo = animTo
        // When an animation is running, t is its fraction (0 to 1) and start is the point it has
        // reached. A missing value counts as finished.
        val start = if (running != null && running.isRunning && prevFrom != null && prevTo != null) {
            val t = (running.animatedValue as? Float) ?: 1f
            LatLngInterpolator.spherical(t, prevFrom.first, prevFrom.second, prevTo.first, prevTo.second)
        } else {
            from
        }

        running?.cancel()
        animFrom = start
        animTo = target

        val dist = Geo.meters(start.first, start.second, target.first, target.second)
        // Below 0.25 m no animation starts: animTo records the target, but current and the marker
        // stay put.
        if (dist < 0.25) return

        // Mesafeye göre hız dengeleme: ~4 m/sn simülasyonu, 0.9–2.2 sn
        val smoothMs = ((dist / 4.0) * 1000.0).toLong().coerceIn(900L, 2_200L)
        // A longer requested duration wins. For example, durationMs 4000 sets a floor of 3000.
        val dur = smoothMs.coerceAtLeast((durationMs * 0.75).toLong())
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = dur
            interpolator = LinearInterpolator()
            addUpdateListener { anim ->
                val s = animFrom ?: return@addUpdateListener
                val e = animTo ?: return@addUpdateListener
                val f = anim.animatedValue as Float
                val p = LatLngInterpolator.spherical(f, s.first, s.second, e.first, e.second)
                current = p
                onFrame(p.first, p.second)
            }
            start()
        }
    }

    /**
     * current is kept, so the next moveTo continues from the last shown position.
     */
    fun stop() {
        animator?.cancel()
        animator = null
        animFrom = null
        animTo = null
    }
}
