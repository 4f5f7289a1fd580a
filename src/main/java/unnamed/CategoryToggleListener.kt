package unnamed

import android.view.View
import com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountFilter

/**
 * Taps on Mi descuento's filter sheet: 0 the categories' header opens or closes their list; 1 the
 * order option "Próximos a vencer" is chosen.
 */
class CategoryToggleListener(private val owner: NewMyDiscountFilter, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (index) {
            0 -> owner.toggleCategoryList(false)
            1 -> NewMyDiscountSheetEvents.chooseOrder(owner, 3)
        }
    }
}
