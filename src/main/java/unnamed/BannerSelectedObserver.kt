package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.models.home.BannerItem
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingHomeViewModel

/** Observer of the carousel's selected banner; on MyShoppingHomeViewModel it becomes selectedBanner. */
class BannerSelectedObserver(private val owner: Any, private val index: Int) : Observer<BannerItem> {
    override fun onChanged(value: BannerItem) {
        if (owner is MyShoppingHomeViewModel) owner.selectedBanner.value = value
    }
}
