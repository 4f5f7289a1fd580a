package unnamed

import android.view.View
import com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountFilter

/** Taps on the filter sheet: 0 the order arrow opens or closes the options; 1 "Limpiar" clears the choices. */
class ClearToggleListener(private val owner: NewMyDiscountFilter, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (index) {
            0 -> owner.toggleOrderList(false)
            1 -> NewMyDiscountSheetEvents.clearFilter(owner)
        }
    }
}
