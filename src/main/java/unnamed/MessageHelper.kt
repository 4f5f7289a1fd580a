package unnamed

import android.content.Context
import android.view.View
import android.widget.Toast

/** A short message over a screen. */
object MessageHelper {
    fun showMessage(view: View, context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
