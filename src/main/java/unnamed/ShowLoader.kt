/*
 * Adds one centered spinner to a view's root and removes it on hide. A null view, or a root that
 * is not a ViewGroup, shows nothing.
 */
package unnamed

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import java.lang.ref.WeakReference

/** A spinner over a screen's view while a request runs (one at a time). */
object ShowLoader {
    /**
     * Weak, so this object does not keep the spinner or its screen alive.
     */
    private var shown: WeakReference<ProgressBar>? = null

    fun show(view: View?, context: Context) {
        val root = view?.rootView as? ViewGroup ?: return
        // While a spinner is still attached, show does nothing.
        if (shown?.get()?.parent != null) return
        val spinner = ProgressBar(context).apply {
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        }
        root.addView(spinner)
        shown = WeakReference(spinner)
    }

    fun hide() {
        val spinner = shown?.get() ?: return
        (spinner.parent as? ViewGroup)?.removeView(spinner)
        shown = null
    }
}
