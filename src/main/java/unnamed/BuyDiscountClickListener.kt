package unnamed

import android.view.View
import com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountDetailFragment

/** "Comprar" on the coupon detail: the coupon's product goes to the cart (its first unit). */
class BuyDiscountClickListener(private val fragment: NewMyDiscountDetailFragment) : View.OnClickListener {
    override fun onClick(v: View?) = NewMyDiscountDetailFragment.updateCartItem(fragment, 2)
}
