/*
 * Picks what a tap on the product list does from the index given at construction; any other index
 * does nothing.
 */
package unnamed

import android.view.View
import com.syverio.appcompania.R
import com.syverio.appcompania.views.home.activities.MainActivity
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingPLPFragment

/** Taps of the product list; index 0: "Reintentar" of the error state; 1: the header's location. */
class PlpClickListener(private val fragment: MyShoppingPLPFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (index) {
            0 -> {
                // The error flag is cleared before the products are reset.
                fragment.viewModel.showErrorState.value = false
                fragment.viewModel.resetProducts()
                fragment.updateAddressUi(false)
            }
            // The fragment must be hosted by MainActivity; any other activity, or none, makes this
            // cast throw.
            1 -> (fragment.activity as MainActivity).openDeliveryMethods(
                fragment.getString(R.string.deliverymethods_buy_recieve_order_navigate)
            )
        }
    }
}
