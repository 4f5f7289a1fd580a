/*
 * Picks what a tap on the list's header does from the index fixed at construction; any other index
 * does nothing.
 */
package unnamed

import android.view.View
import com.syverio.appcompania.R
import com.syverio.appcompania.views.home.activities.MainActivity
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingPLPFragment

/** Taps of the product list's header; index 0: back; 1: the address (delivery methods open). */
class PlpHeaderClickListener(private val fragment: MyShoppingPLPFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (index) {
            // Goes back as the system back key would.
            0 -> fragment.requireActivity().onBackPressed()
            // Needs the fragment to sit in MainActivity; otherwise this cast throws.
            1 -> (fragment.activity as MainActivity).openDeliveryMethods(
                fragment.getString(R.string.deliverymethods_buy_recieve_order_navigate)
            )
        }
    }
}
