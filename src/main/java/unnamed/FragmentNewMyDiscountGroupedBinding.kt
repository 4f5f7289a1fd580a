/*
 * Holds the grouped sheet's close button and coupon list, and stores a NewMyDiscountViewModel
 * through setViewModel, which also calls bindViewModel. No observer, listener or render is defined
 * here. A null model is accepted and still triggers bindViewModel.
 */
package unnamed

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.newmydiscount.NewMyDiscountViewModel

/** Binding of fragment_new_my_discount_grouped (Mi descuento's grouped sheet): close, the group's coupons. */
class FragmentNewMyDiscountGroupedBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    val closeButton: View = root.findViewById(R.id.closeButton)
    val discountsRecyclerView: RecyclerView = root.findViewById(R.id.discountsRecyclerView)

    /**
     * Written only through setViewModel.
     */
    private var viewModel: NewMyDiscountViewModel? = null

    fun setViewModel(model: NewMyDiscountViewModel?) {
        viewModel = model
        bindViewModel()
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentNewMyDiscountGroupedBinding(bindingComponent, view)
    }
}
