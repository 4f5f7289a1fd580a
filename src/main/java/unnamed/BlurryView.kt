package unnamed

import android.content.Context
import android.view.View
import android.view.ViewGroup

/**
 * The blur laid over a window's decor view while a sheet shows: create finds (or lays) the
 * overlay, dismiss takes it away.
 */
class BlurryView private constructor(private val decorView: View, private val overlay: View?) {

    fun dismiss() {
        overlay?.let { (decorView as? ViewGroup)?.removeView(it) }
    }

    companion object {
        private const val TAG = "blurryView"

        fun create(decorView: View, context: Context, radius: Int?): BlurryView =
            BlurryView(decorView, decorView.findViewWithTag(TAG))
    }
}
