package unnamed

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * The home's shipping-rate panel over the fashion screens (MainActivity.shipRateLayout): while it
 * loads or is expanded the fashion header's back and address taps wait. Its content (binding) is
 * there only once the panel has been opened.
 */
class ShipRateLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /** The opened panel's views: binding.loading shows while the rates load. */
    class Content(val binding: Views)

    class Views(val loading: View)

    var binding: Content? = null

    private var expanded = false

    fun getIsExpanded(): Boolean? = expanded

    fun getIsLoading(): Boolean? = binding?.binding?.loading?.visibility == View.VISIBLE

    fun collapse() {
        expanded = false
        visibility = View.GONE
    }
}
