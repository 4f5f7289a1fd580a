package unnamed

import android.app.Activity
import android.content.Context
import androidx.lifecycle.Observer

/**
 * Observer of a loaded value: onSuccess receives each value, unless the screen (context) is
 * already finishing or destroyed.
 */
class LoadingObserver<T>(
    private val context: Context? = null,
    private val onSuccess: (T) -> Unit = {}
) : Observer<T> {

    override fun onChanged(value: T) {
        val activity = context as? Activity
        if (activity != null && (activity.isFinishing || activity.isDestroyed)) return
        onSuccess(value)
    }
}
