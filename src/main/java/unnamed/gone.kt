package unnamed

import android.view.View

/** Hides the view and frees its space: visibility = View.GONE. */
fun View.gone() {
    visibility = View.GONE
}
