package unnamed

import com.syverio.appcompania.views.myshopping.fragments.MyShoppingPDPFragment

/** Takes the user's referral link as the product page's share link. */
class ShareLinkReceiver(private val fragment: MyShoppingPDPFragment) : (String?) -> Unit {
    override fun invoke(link: String?) {
        fragment.pdpViewModel.shareLink.value = link
    }
}
