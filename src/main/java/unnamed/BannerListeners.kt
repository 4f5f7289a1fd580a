package unnamed

import com.syverio.appcompania.models.fashion.FashionParametrizationRedirect

/** The listeners of a banner carousel (FashionBannersAdapter, under the name BannerAdapter). */
interface BannerListeners {
    interface BannerClickListener {
        fun onBannerClick(redirect: FashionParametrizationRedirect, position: Int)
    }
}
