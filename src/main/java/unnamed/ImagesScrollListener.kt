/*
 * Keeps the view model's image position in step with the gallery while it scrolls. The position is
 * written only when it differs, so observers are not woken on every scroll frame.
 */
package unnamed

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.views.fashion.fragments.FashionPdpFragment

/** The gallery scrolled: the page shown becomes the view model's current image position. */
class ImagesScrollListener(private val fragment: FashionPdpFragment) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // A layout manager that is not a LinearLayoutManager gives no position, and the callback
        // then does nothing.
        val position = (recyclerView.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: return
        if (position != RecyclerView.NO_POSITION && fragment.fashionPdpViewModel.currentImagePosition.value != position)
            fragment.fashionPdpViewModel.currentImagePosition.value = position
    }
}
