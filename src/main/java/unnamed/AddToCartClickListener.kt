package unnamed

import android.view.View
import com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountDetailFragment

/** "+" on the coupon detail: one more unit of the coupon's product in the cart. */
class AddToCartClickListener(private val fragment: NewMyDiscountDetailFragment) : View.OnClickListener {
    override fun onClick(v: View?) = NewMyDiscountDetailFragment.updateCartItem(fragment, 2)
}
