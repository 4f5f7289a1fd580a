package unnamed

import android.view.View
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingPDPFragment

/** The product page's address field: it opens the delivery-methods menu. */
class PdpAddressFieldClickListener(private val fragment: MyShoppingPDPFragment, private val id: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        er5.openDeliveryMethods(fragment)
    }
}
