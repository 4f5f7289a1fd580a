package unnamed

import android.os.SystemClock
import android.view.View

/** A click listener that ignores a click coming within intervalMs of the one it took. */
abstract class DebouncedClickListener(private val intervalMs: Long) : View.OnClickListener {
    private var lastClick = 0L

    abstract fun onDebouncedClick()

    override fun onClick(v: View?) {
        val now = SystemClock.elapsedRealtime()
        if (lastClick == 0L || now - lastClick >= intervalMs) {
            lastClick = now
            onDebouncedClick()
        }
    }
}
