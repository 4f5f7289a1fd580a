package unnamed

import com.syverio.appcompania.models.home.BannerItem
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingAlimentosFragment

/** A tapped banner of the food home: kept as the screen's banner, tracked, and its redirect followed. */
class FoodBannerClickListener(private val fragment: MyShoppingAlimentosFragment) : BannerAdapter.OnBannerClickListener {
    override fun onBannerClick(item: BannerItem, position: Int) {
        fragment.bannerItem = item
        fragment.trackBannerPromotion(position, item, "banner")
        item.redirect?.let { fragment.handleRedirect(it, false) }
    }
}
