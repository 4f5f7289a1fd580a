/*
 * When a scroll of the carousel comes to rest, the first visible item's position becomes the
 * fragment's scrollPosition. Drags and flings still in progress write nothing.
 */
package unnamed

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.views.puntoscolombia.fragments.PuntosColombiaFragment

/** Keeps the carousel's timer position on the item the user scrolled to. */
class AutoScrollListener(private val fragment: PuntosColombiaFragment) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // Other layout managers leave scrollPosition unchanged, and so does NO_POSITION when
            // nothing is laid out.
            val position = (recyclerView.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: return
            if (position != RecyclerView.NO_POSITION) fragment.scrollPosition = position
        }
    }
}
