package unnamed

import com.syverio.appcompania.viewmodels.orders.OrderListViewModel
import android.widget.Toast
import androidx.lifecycle.Observer
import com.syverio.appcompania.R
import com.syverio.appcompania.views.alternativelogin.fragments.AlternativeLoginCreatePasswordFragment

/**
 * Observer shared by several screens: the owner is the screen and index tells which of its
 * observed values this is.
 */
class CartObserver(private val owner: Any, private val index: Int = 0) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        // Family group (24 a failure, 17 a delete asked for, 19 loading, 26 the members).
        if (owner is com.syverio.appcompania.views.healthylife.fragments.HealthyLifeFamilyGroupFragment) return FamilyGroupEvents.onChanged(owner, index, value)
        when (owner) {
            // Buy and pick up (19): hasStoreSelected.
            is com.syverio.appcompania.views.deliverymethods.fragments.DeliveryOrderShopFragment -> DeliveryOrderShopScreen.onStoreSelected(owner, value)
            // Alternative create-password screen: the password was saved (the home opens with the session).
            is AlternativeLoginCreatePasswordFragment -> if (value != null && owner.context != null) {
                Toast.makeText(owner.requireContext(), R.string.new_password_saved, Toast.LENGTH_SHORT).show()
            }
            // The price checker's temporary list (17): totalQuantity, its units.
            is com.syverio.appcompania.views.checkprice.fragments.CheckPriceTemporaryList -> owner.binding.unitsText.text = (value as? String).takeUnless { it.isNullOrEmpty() }?.let { owner.getString(R.string.check_price_list_units, it) }.orEmpty()
            // Find us (25): the stores near could not be asked for.
            is com.syverio.appcompania.views.findus.FindUsFragment -> if (value != null) owner.showErrorDialog(owner.context) {}
            // Orders list: the order tapped; its detail loads.
            is OrderListViewModel -> (value as? Order)?.let { owner.loadOrderDetail(it.orderId) }
        }
    }
}
