package unnamed

import android.view.View
import androidx.lifecycle.Observer
import androidx.viewbinding.ViewBinding

/**
 * Observer of headerState for the lobby header (built as (header, 28)): true shows the header,
 * false hides it (View.GONE).
 */
class HeaderStateObserver(private val header: Any, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val shown = (if (value is Event<*>) value.peekContent() else value) as? Boolean ?: return
        val root = (header as? ViewBinding)?.root ?: header as? View ?: return
        root.visibility = if (shown) View.VISIBLE else View.GONE
    }
}
