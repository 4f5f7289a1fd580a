/*
 * Shows a message as a toast whose view is a styled TextView, for Toast.LENGTH_LONG, with the
 * position taken from the caller.
 */
package unnamed

import android.app.Activity
import android.graphics.Color
import android.util.TypedValue
import android.widget.TextView
import android.widget.Toast

/** A short toast in the app's style: white text on the given background, at the given gravity. */
object ToastUtils {
    fun show(message: String, activity: Activity, gravity: Int, backgroundRes: Int, textSizeSp: Float) {
        val text = TextView(activity).apply {
            this.text = message
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp)
            setBackgroundResource(backgroundRes)
            // 16dp in pixels: at density 2.0 this gives 32px left and right and 16px top and
            // bottom.
            val padding = (16 * activity.resources.displayMetrics.density).toInt()
            setPadding(padding, padding / 2, padding, padding / 2)
        }
        val toast = Toast(activity.applicationContext)
        toast.duration = Toast.LENGTH_LONG
        @Suppress("DEPRECATION")
        toast.view = text
        // The y offset is 64dp from the gravity edge, e.g. 192px at density 3.0.
        toast.setGravity(gravity, 0, (64 * activity.resources.displayMetrics.density).toInt())
        toast.show()
    }
}
