package unnamed

import androidx.recyclerview.widget.GridLayoutManager
import com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountHomeFragment

/**
 * Spans of the Mi descuento home's two-column grid: coupon cards take one column, every other row
 * (header, departments, sections, loading) takes both.
 */
class HomeSpanSizeLookup(private val fragment: NewMyDiscountHomeFragment) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        val viewType = fragment.concatAdapter.getItemViewType(position)
        return if (viewType == 12) 1 else 2
    }
}
