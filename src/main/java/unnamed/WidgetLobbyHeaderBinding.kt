/*
 * Looks up the lobby header's views once, when bind wraps the layout's root, and exposes them as
 * fields so callers need no further lookups; the root must be a ConstraintLayout.
 */
package unnamed

import android.view.View
import android.widget.FrameLayout
import androidx.compose.ui.platform.ComposeView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.syverio.appcompania.R

/**
 * Binding of widget_lobby_header (included in fragment_lobby as widgetHeader). cardViewSearch is
 * the search card, whose id is the one the onboarding tour matches.
 */
class WidgetLobbyHeaderBinding private constructor(private val rootView: ConstraintLayout) : ViewBinding {

    val textViewGreeting: TextView = rootView.findViewById(R.id.textView_greeting)
    val textViewAddress: TextView = rootView.findViewById(R.id.textView_address)
    val buttonMyDiscount: ImageButton = rootView.findViewById(R.id.button_myDiscount)
    val buttonCart: ImageButton = rootView.findViewById(R.id.button_cart)
    val textViewCartCount: TextView = rootView.findViewById(R.id.textView_cartCount)
    val buttonProfile: ImageButton = rootView.findViewById(R.id.button_profile)
    /**
     * The field expects a CardView while its id names an edit text, so the view under that id in
     * the layout must be a CardView, or building the binding throws ClassCastException.
     */
    val cardViewSearch: CardView = rootView.findViewById(R.id.appCompatEditText_search_data)
    val layoutSegment: FrameLayout = rootView.findViewById(R.id.layout_segment)
    val shimmerSegment: ShimmerFrameLayout = rootView.findViewById(R.id.shimmer_segment)
    val segmentContainer: LinearLayout = rootView.findViewById(R.id.segment_container)
    val imageViewIconWow: ImageView = rootView.findViewById(R.id.imageView_iconWow)
    val textViewSegment: TextView = rootView.findViewById(R.id.textView_segment)
    val composeViewRibbon: ComposeView = rootView.findViewById(R.id.composeView_ribbon)

    /**
     * Returns the ConstraintLayout itself, narrowing ViewBinding's View return type.
     */
    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        /**
         * The cast throws ClassCastException when the given view is not a ConstraintLayout.
         */
        fun bind(view: View): WidgetLobbyHeaderBinding = WidgetLobbyHeaderBinding(view as ConstraintLayout)
    }
}
