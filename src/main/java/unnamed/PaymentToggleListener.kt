package unnamed

import android.view.View
import com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountFilter

/** Taps on the filter sheet's payment header (0) or its label (1): the payment switches open or close. */
class PaymentToggleListener(private val owner: NewMyDiscountFilter, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) = owner.togglePaymentMethods(false)
}
