package unnamed

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R

/** Spacing of a horizontal banner carousel: a gap on each side of every banner. */
class BannerItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val spacing = parent.resources.getDimensionPixelSize(R.dimen.lobby_banner_spacing)
        outRect.left = spacing
        outRect.right = spacing
    }
}
