package unnamed

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.views.lobby.fragments.LobbyFragment

/**
 * Keeps the lobby's banner state in step with manual scrolling: once the carousel settles, the
 * auto scroll continues from the banner shown, and that banner's position is the one reported on
 * click.
 */
class BannersScrollListener(private val fragment: LobbyFragment) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        if (newState != RecyclerView.SCROLL_STATE_IDLE) return
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        var position = layoutManager.findFirstCompletelyVisibleItemPosition()
        if (position == RecyclerView.NO_POSITION) position = layoutManager.findFirstVisibleItemPosition()
        if (position == RecyclerView.NO_POSITION) return
        fragment.departmentsPageIndex = position
        val count = fragment.bannersAdapter.items.size
        if (count > 0) fragment.lobbyViewModel.bannerPosition = position % count
    }
}
