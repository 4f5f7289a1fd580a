package unnamed

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R

/** Spacing of the discounts row: a gap between cards and none before the first one. */
class DiscountItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        outRect.left = if (position == 0) 0 else parent.resources.getDimensionPixelSize(R.dimen.lobby_discount_spacing)
    }
}
