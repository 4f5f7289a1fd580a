package unnamed

import android.view.View

/** Shows the view: visibility = View.VISIBLE. */
fun View.visible() {
    visibility = View.VISIBLE
}
