/*
 * Holds the empty state's title and description, found under the given root. Unlike the lobby
 * bindings, bind takes the view without a cast, so any view type can be the root.
 */
package unnamed

import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.syverio.appcompania.R

/** Binding of layout_shopping_empty_state (the shopping screens' empty state: title and description). */
class LayoutShoppingEmptyStateBinding private constructor(private val rootView: View) : ViewBinding {
    val title: TextView = rootView.findViewById(R.id.emptyStateTitle)
    val description: TextView = rootView.findViewById(R.id.emptyStateDescription)

    override fun getRoot(): View = rootView

    companion object {
        fun bind(view: View) = LayoutShoppingEmptyStateBinding(view)
    }
}
