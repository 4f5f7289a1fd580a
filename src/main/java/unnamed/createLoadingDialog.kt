/*
 * Builds a progress dialog the user cannot dismiss, from views made in code: a horizontal row
 * holding a spinner and a loading text, set as an AlertDialog's content.
 */
package unnamed

import android.app.Activity
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.syverio.appcompania.R

/** A dialog the user cannot dismiss, with a spinner and a loading text; the caller shows it. */
fun createLoadingDialog(activity: Activity): AlertDialog {
    // Converts 24 dp to pixels; at density 2.0 this gives 48 px of padding.
    val padding = (24 * activity.resources.displayMetrics.density).toInt()
    val content = LinearLayout(activity).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setPadding(padding, padding, padding, padding)
        addView(ProgressBar(activity))
        addView(TextView(activity).apply {
            setText(R.string.loading_message)
            // Only left padding, which separates the text from the spinner.
            setPadding(padding, 0, 0, 0)
        })
    }
    return AlertDialog.Builder(activity)
        .setView(content)
        .setCancelable(false)
        .create()
}
