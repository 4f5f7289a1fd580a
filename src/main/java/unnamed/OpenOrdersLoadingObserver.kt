package unnamed

import android.view.View
import androidx.lifecycle.Observer
import androidx.viewbinding.ViewBinding

/**
 * Observer of isLoadingOrders for the open-orders banner (built as (layoutOpenOrders, 4)): while
 * the orders load the banner is dimmed and not tappable.
 */
class OpenOrdersLoadingObserver(private val layout: Any, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val loading = value as? Boolean ?: return
        val root = (layout as? ViewBinding)?.root ?: layout as? View ?: return
        root.isEnabled = !loading
        root.alpha = if (loading) 0.5f else 1f
    }
}
