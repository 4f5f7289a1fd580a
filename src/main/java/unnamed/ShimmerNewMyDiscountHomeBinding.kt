/*
 * Looks up the placeholder's four views once from the given root, and isLoading shows or hides
 * that whole root.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.syverio.appcompania.R

/** Binding of shimmer_new_my_discount_home: the placeholder shows while isLoading. */
class ShimmerNewMyDiscountHomeBinding(val root: View) {
    val title: TextView = root.findViewById(R.id.title)
    val subtitle: TextView = root.findViewById(R.id.subtitle)
    val counterBadge: TextView = root.findViewById(R.id.counterBadge)
    val retry: Button = root.findViewById(R.id.retry)

    var isLoading: Boolean = false
        set(value) {
            field = value
            // GONE rather than INVISIBLE, so the hidden placeholder takes no space in its parent.
            root.visibility = if (value) View.VISIBLE else View.GONE
        }
}
