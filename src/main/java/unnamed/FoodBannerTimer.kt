package unnamed

import android.os.CountDownTimer
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingAlimentosFragment

/** The banner carousel's clock: every five seconds for a minute the carousel moves on by one, back to the first after the last. */
class FoodBannerTimer(private val fragment: MyShoppingAlimentosFragment) : CountDownTimer(60_000L, 5_000L) {
    override fun onTick(millisUntilFinished: Long) {
        val count = fragment.bannerAdapter.itemCount
        if (count == 0 || !fragment.isResumed) return
        if (fragment.carouselIndex + 1 >= count) fragment.carouselIndex = MyShoppingAlimentosFragment.initialCarouselIndex - 1
        fragment.CarouselAutoScrollTask().run()
    }

    override fun onFinish() {}
}
