package unnamed

import android.view.View
import androidx.lifecycle.Observer
import com.syverio.appcompania.R
import com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountHomeFragment

/**
 * Observers of the Mi descuento home (index = what is observed): 0 the home is up to date, its
 * coupons take their units in the cart and are drawn again; 1 a coupon to open, its detail opens;
 * 2 a cart action of a coupon, sent to the cart; 3 an address error; 4 the empty state; 5 the
 * cart's items, the counts drawn again; 6 items added and 7 an item removed, the coupons drawn
 * again.
 */
class HomeLiveDataObserver(private val fragment: NewMyDiscountHomeFragment, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val binding = fragment.binding ?: return
        when (index) {
            0 -> if (value == true) {
                // The coupons as loaded now take their products' units in the cart.
                fragment.cartViewModel.addCouponsFromLists(fragment.viewModel.discounts)
                fragment.setupCategories()
                fragment.setupHomeData()
                fragment.updateAdapters()
            }
            1 -> (value as? com.syverio.appcompania.models.newmydiscount.DiscountModel)?.let {
                // Taken once: coming back to the home does not open it again.
                fragment.viewModel.innerCouponDetail.setValue(null)
                fragment.viewModel.selectedDiscount = it
                fragment.viewModel.selectedSubDiscount = null
                // A group's coupons open in the grouped sheet; a single coupon in its detail.
                if (it.typeView == 3 && it.innerDiscount.isNotEmpty())
                    NavigationHelper.findNavController(fragment).navigate(R.id.NewMyDiscountGrouped, android.os.Bundle().apply {
                        putSerializable("discountModel", it)
                        putString("section", "home")
                        putBoolean("removeVisibility", false)
                    })
                else NavigationHelper.findNavController(fragment).navigate(R.id.NewMyDiscountDetailFragment)
            }
            2 -> (value as? SingleEvent<*>)?.getContentIfNotHandled()?.let { action ->
                when (action) {
                    is CartQuantityAction.Add -> fragment.cartViewModel.validateAndAddCoupon(action.discountModel)
                    is CartQuantityAction.Update -> fragment.cartViewModel.validateAndUpdateCoupon(action.discountModel)
                    is CartQuantityAction.Remove -> fragment.cartViewModel.removeCouponFromCart(action.discountModel)
                }
            }
            3 -> if (value == true) fragment.showSnackbarWithContext(fragment.getString(R.string.new_my_discount_no_address))
            4 -> binding.emptyState.visibility = if (value == true) View.VISIBLE else View.GONE
            5, 6, 7 -> if (value != null) {
                fragment.syncCart()
                fragment.updateDeliveryAdapters()
            }
        }
    }
}
