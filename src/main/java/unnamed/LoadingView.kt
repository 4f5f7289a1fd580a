package unnamed

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/** The screens' loader: a spinner that runs between start() and stop(). */
class LoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ProgressBar(context, attrs) {
    var running: Boolean = false
        private set

    fun start() {
        running = true
    }

    fun stop() {
        running = false
    }

    fun startLoading() = start()
}
