/*
 * When a scroll of the carousel comes to rest, stores the adapter position of the first fully
 * visible item, or else the first partly visible one, in the fragment's bannerPageIndex.
 */
package unnamed

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.views.lobby.fragments.LobbyFragment

/** Once the banner world carousel settles, its auto scroll continues from the item shown. */
class BannerWorldScrollListener(private val fragment: LobbyFragment) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        if (newState != RecyclerView.SCROLL_STATE_IDLE) return
        // Any layout manager that is not a LinearLayoutManager leaves the index unchanged.
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        var position = layoutManager.findFirstCompletelyVisibleItemPosition()
        // If no item fits wholly in view, the first partly visible one is used.
        if (position == RecyclerView.NO_POSITION) position = layoutManager.findFirstVisibleItemPosition()
        // An empty list gives NO_POSITION, so the last stored index stays.
        if (position != RecyclerView.NO_POSITION) fragment.bannerPageIndex = position
    }
}
