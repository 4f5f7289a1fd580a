package unnamed

import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountHomeFragment

/** The home's list shows its concatenated rows: the header and the departments, then the coupons. */
fun NewMyDiscountHomeFragment.configureRecyclerView(recyclerView: RecyclerView) {
    if (!concatAdapter.adapters.contains(headerAdapter)) concatAdapter.addAdapter(0, headerAdapter)
    if (!concatAdapter.adapters.contains(categoriesAdapter)) concatAdapter.addAdapter(1, categoriesAdapter)
    recyclerView.adapter = concatAdapter
}
