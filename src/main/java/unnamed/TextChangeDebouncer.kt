package unnamed

import android.os.Handler
import android.os.Looper

/**
 * Runs [action] with the last text submitted once [seconds] have passed without a new one.
 */
class TextChangeDebouncer(private val seconds: Int, private val action: (String) -> Unit) {
    private val handler = Handler(Looper.getMainLooper())
    private var pending: Runnable? = null

    fun submit(text: String) {
        pending?.let { handler.removeCallbacks(it) }
        pending = Runnable { action(text) }.also { handler.postDelayed(it, seconds * 1000L) }
    }
}
