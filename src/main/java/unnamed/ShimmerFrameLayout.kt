/*
 * Pulses this layout's alpha between full and 0.4. Attaching it to a window starts the pulse
 * unless stopShimmer was called. Detaching cancels the pulse, so a later attach starts it again.
 */
package unnamed

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Loading placeholder: pulses its content's alpha while shimmering. Starts on attach; stopShimmer
 * ends the pulse and restores full opacity.
 */
class ShimmerFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var animator: ValueAnimator? = null
    /**
     * Set by stopShimmer and cleared by startShimmer, so attaching again does not restart a
     * stopped pulse.
     */
    private var stopped = false

    val isShimmerStarted: Boolean
        get() = animator?.isStarted == true

    fun startShimmer() {
        stopped = false
        // Keeps a second animator from fighting the first over alpha.
        if (isShimmerStarted) return
        // Each cycle fades from 1 to 0.4 in 800 ms and back again, so one full pulse takes 1.6 s.
        animator = ValueAnimator.ofFloat(1f, 0.4f).apply {
            duration = 800L
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener { alpha = it.animatedValue as Float }
            start()
        }
    }

    /** Shows the placeholder, starting the pulse when asked. */
    fun showShimmer(start: Boolean) {
        if (start) startShimmer()
    }

    fun stopShimmer() {
        stopped = true
        animator?.cancel()
        animator = null
        alpha = 1f
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!stopped) startShimmer()
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        animator = null
        super.onDetachedFromWindow()
    }
}
