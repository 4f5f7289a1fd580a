/*
 * Finds the four views of the open orders panel once, when bind wraps the root, so callers read
 * them as fields. bind casts the given view to FrameLayout, so it must be the layout's root.
 */
package unnamed

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.syverio.appcompania.R

/** Binding of layout_lobby_open_orders: the open orders panel (shimmer while loading, then the summary). */
class LayoutLobbyOpenOrdersBinding private constructor(private val rootView: FrameLayout) : ViewBinding {

    /**
     * findViewById yields null for an id the layout lacks, and because these fields have non-null
     * types that fails at bind time.
     */
    val shimmerOrders: ShimmerFrameLayout = rootView.findViewById(R.id.shimmer_orders)
    val contentOrders: LinearLayout = rootView.findViewById(R.id.content_orders)
    val textViewOrdersTitle: TextView = rootView.findViewById(R.id.textView_ordersTitle)
    val textViewOrdersDescription: TextView = rootView.findViewById(R.id.textView_ordersDescription)

    override fun getRoot(): FrameLayout = rootView

    companion object {
        fun bind(view: View): LayoutLobbyOpenOrdersBinding = LayoutLobbyOpenOrdersBinding(view as FrameLayout)
    }
}
