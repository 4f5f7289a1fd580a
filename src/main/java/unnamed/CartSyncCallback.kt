package unnamed

import com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountHomeFragment

/** The cart was synchronised: the Mi descuento home requests its coupons. */
class CartSyncCallback(private val fragment: NewMyDiscountHomeFragment) : () -> Unit {
    override fun invoke() {
        if (fragment.binding != null) fragment.loadDiscounts()
    }
}
