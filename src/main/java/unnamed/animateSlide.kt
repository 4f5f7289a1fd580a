package unnamed

import android.view.View

/**
 * Slides [view] in from below (show) or out of sight (hide) over [duration] ms, after [delay] ms
 * when showing; a hidden view ends GONE.
 */
fun animateSlide(view: View, show: Boolean, duration: Long, delay: Long) {
    view.animate().cancel()
    if (show) {
        view.visibility = View.VISIBLE
        view.animate().translationY(0f).setStartDelay(delay).setDuration(duration).start()
    } else {
        view.animate().translationY(view.height.toFloat()).setStartDelay(0).setDuration(duration)
            .withEndAction { view.visibility = View.GONE }.start()
    }
}
