package unnamed

import android.os.SystemClock
import android.view.View

/** A click listener that ignores taps closer than [intervalMs] to the last one it took. */
abstract class ClickListener(private val intervalMs: Long) : View.OnClickListener {
    private var last = 0L

    abstract fun onClick()

    override fun onClick(v: View?) {
        val now = SystemClock.elapsedRealtime()
        if (last != 0L && now - last < intervalMs) return
        last = now
        onClick()
    }
}
