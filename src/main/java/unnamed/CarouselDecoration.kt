/*
 * Adds a fixed gap to the right of every carousel card.
 */
package unnamed

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Space between the cards of a horizontal carousel. */
class CarouselDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // 8 dp converted to pixels; at density 2.0 this gives 16 px.
        val space = (8 * view.resources.displayMetrics.density).toInt()
        outRect.right = space
    }
}
