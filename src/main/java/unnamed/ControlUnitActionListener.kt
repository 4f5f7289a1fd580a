package unnamed

import com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountDetailFragment

/** What the coupon detail does when a quantity goes over a category's unit limit: it says so. */
class ControlUnitActionListener(private val fragment: NewMyDiscountDetailFragment) : (String) -> Unit {
    override fun invoke(message: String) {
        fragment.showTopMessage(message)
        fragment.bindDiscountData()
    }
}
