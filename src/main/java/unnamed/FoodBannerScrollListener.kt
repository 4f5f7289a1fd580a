package unnamed

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingAlimentosFragment

/** When the banner row comes to rest, the carousel goes on from the banner the user left in view. */
class FoodBannerScrollListener(private val fragment: MyShoppingAlimentosFragment) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            val position = (recyclerView.layoutManager as? LinearLayoutManager)?.findFirstCompletelyVisibleItemPosition() ?: -1
            if (position >= 0) fragment.carouselIndex = position
        }
    }
}
