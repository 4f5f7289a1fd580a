package unnamed

import androidx.lifecycle.MutableLiveData
import com.syverio.appcompania.models.home.BannerItem

/** The pre-home's banner carousel: its banners and the one selected (the first once started). */
data class BannerCarouselState(val banners: List<BannerItem>) {
    val bannerSelected = MutableLiveData<BannerItem>()

    fun start() {
        banners.firstOrNull()?.let { bannerSelected.postValue(it) }
    }

    fun select(banner: BannerItem) {
        bannerSelected.value = banner
    }
}
