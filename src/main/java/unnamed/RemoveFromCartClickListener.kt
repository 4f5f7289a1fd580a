package unnamed

import android.view.View
import com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountDetailFragment

/** "-" on the coupon detail: one unit less of the coupon's product (the last one removes it). */
class RemoveFromCartClickListener(private val fragment: NewMyDiscountDetailFragment) : View.OnClickListener {
    override fun onClick(v: View?) = NewMyDiscountDetailFragment.updateCartItem(fragment, 3)
}
