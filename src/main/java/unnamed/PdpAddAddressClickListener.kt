package unnamed

import android.view.View
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingPDPFragment

/** The product page's add-address button: it opens the delivery-methods menu. */
class PdpAddAddressClickListener(private val fragment: MyShoppingPDPFragment, private val id: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        er5.openDeliveryMethods(fragment)
    }
}
