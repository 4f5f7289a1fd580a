package unnamed

import android.os.SystemClock
import android.view.View

/** A click listener that takes one click per [intervalMs]: clicks that follow sooner do nothing. */
abstract class ThrottledClickListener(private val intervalMs: Long) : View.OnClickListener {
    private var lastClick = 0L

    abstract fun onThrottledClick()

    override fun onClick(v: View?) {
        val now = SystemClock.elapsedRealtime()
        if (lastClick != 0L && now - lastClick < intervalMs) return
        lastClick = now
        onThrottledClick()
    }
}
