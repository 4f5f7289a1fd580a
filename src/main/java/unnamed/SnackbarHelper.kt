package unnamed

import android.content.Context
import android.view.View

/** The Mi descuento messages: at the top of the window, or at the bottom of a screen. */
object SnackbarHelper {
    fun showTopSnackbar(rootView: View, message: String, yOffsetPx: Int) =
        NavigationHelper.showTopSnackbar(rootView, message, yOffsetPx)

    fun showSnackbar(view: View, context: Context, message: String) =
        NavigationHelper.showSnackbarWithContext(view, context, message)
}
