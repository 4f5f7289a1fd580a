package unnamed

import android.content.Context
import android.widget.Toast

/** A short message on screen. */
fun showMessage(message: String, context: Context) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}
