package unnamed

import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingPLPFragment

/**
 * Observer of the product list; index 0: the device went offline; 1: the store is in high demand
 * (its notice opens); 2: the order form's sync failed; 3 and 4: the CMS page and its ribbon
 * (the ribbon shows when it has sections); 5: the department's categories arrived (the strip);
 * 6: the cart changed.
 */
class PlpObserver<T>(private val fragment: MyShoppingPLPFragment, private val index: Int) : Observer<T> {
    override fun onChanged(value: T) {
        val viewModel = fragment.viewModel
        when (index) {
            0 -> fragment.binding.offlineBanner.container.visibility = if (value == true) View.VISIBLE else View.GONE
            1 -> if (value == true) {
                MyShoppingDeliveryMethodsBottomMenu(MyShoppingDeliveryMethodsBottomMenu.HIGH_DEMAND)
                    .show(fragment.childFragmentManager, "PlpHighDemand")
            }
            2 -> if (!(value as? String).isNullOrEmpty()) Toast.makeText(fragment.requireContext(), value as String, Toast.LENGTH_LONG).show()
            3, 4 -> fragment.binding.searchHeader.mBinding?.ribbonComposeView?.visibility =
                if (viewModel.ribbonVisibleState.value) View.VISIBLE else View.GONE
            5 -> if (value == true) {
                viewModel.initCategoriesAdapter()
                fragment.binding.categoriesRecycler.adapter = viewModel.categoriesState.value
                fragment.setCategoriesVisible(viewModel.isCategoryListVisible.value == true && viewModel.categories.size > 1)
            }
            6 -> viewModel.productsAdapter.value?.notifyDataSetChanged()
            else -> Log.d("PlpObserver", value.toString())
        }
    }
}
