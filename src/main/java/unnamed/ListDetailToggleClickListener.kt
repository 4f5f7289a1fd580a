package unnamed

import android.view.View
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.views.lists.fragments.ListDetailFragment

/** The list screen's toggles: 0 sort (the products by name, A to Z, then Z to A), 1 the filter's mark. */
class ListDetailToggleClickListener(private val owner: ListDetailFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        val model = owner.listDetailViewModel
        when (index) {
            0 -> {
                // The rows and their products stay index-aligned: both are sorted together.
                val rows = model.productDetailList.zip(model.products)
                val byName = rows.sortedBy { it.first.productTitle.lowercase() }
                val order = if (byName == rows) byName.reversed() else byName
                model.productDetailList.clear()
                model.productDetailList.addAll(order.map { it.first })
                model.products.clear()
                model.products.addAll(order.map { it.second })
                ListDetailRows.refresh(owner)
            }
            1 -> model.isFilterApplied.value = model.isFilterApplied.value != true
        }
    }
}
