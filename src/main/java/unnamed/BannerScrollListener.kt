package unnamed

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A brand home's banner carousel: while the user drags it the carousel is not moved for him; once
 * it settles, settledPosition is the banner shown.
 */
class BannerScrollListener(private val fragment: Fragment) : RecyclerView.OnScrollListener() {
    var settledPosition: Int = 0
        private set
    var isDragging: Boolean = false
        private set

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        isDragging = newState == RecyclerView.SCROLL_STATE_DRAGGING
        if (newState != RecyclerView.SCROLL_STATE_IDLE || !fragment.isAdded) return
        val position = (recyclerView.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: return
        if (position != RecyclerView.NO_POSITION) settledPosition = position
    }
}
