/*
 * Builds its list in code, without a layout: one tappable row per quantity, stacked vertically,
 * each reporting its number to the callback and then closing the sheet.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** A sheet to choose how many (1 to 10); the choice goes to onPicked and the sheet closes. */
class BottomQuantityPicker(private val onPicked: (Int) -> Unit = {}) : BottomSheetDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            for (quantity in 1..10) addView(TextView(context).apply {
                text = "$quantity und"
                // These paddings are raw pixels, not dp, so rows look smaller on denser screens.
                setPadding(48, 24, 48, 24)
                // Each row captures its own loop value, so tapping the third row reports 3.
                setOnClickListener { onPicked(quantity); dismiss() }
            })
        }
}
