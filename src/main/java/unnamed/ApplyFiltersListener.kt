package unnamed

import android.view.View
import com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountFilter

/** "Aplicar" on Mi descuento's filter sheet (index 9): the choices are applied and the coupons they leave shown. */
class ApplyFiltersListener(private val owner: NewMyDiscountFilter, private val section: String?, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) = NewMyDiscountSheetEvents.applyFilter(owner, section)
}
