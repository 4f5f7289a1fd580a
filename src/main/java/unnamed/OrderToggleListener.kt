package unnamed

import android.view.View
import com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountFilter

/** Taps on the filter sheet's order header (0) or its label (1): the order options open or close. */
class OrderToggleListener(private val owner: NewMyDiscountFilter, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) = owner.toggleOrderList(false)
}
