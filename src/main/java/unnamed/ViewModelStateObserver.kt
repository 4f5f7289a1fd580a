package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingPLPViewModel

/**
 * What the product list's adapters report to its view model: 0, a category of the strip chosen
 * (its position: the list reloads with that subcategory); 1, a product paid only with Puntos
 * Colombia.
 */
class ViewModelStateObserver<T>(private val viewModel: MyShoppingPLPViewModel, private val index: Int) : Observer<T> {
    override fun onChanged(value: T) {
        when (index) {
            0 -> {
                val position = value as? Int ?: return
                val category = viewModel.categories.getOrNull(position) ?: return
                viewModel.selectedCategoryIndex = position
                viewModel.selectedCategory.value = category.categoryName
                viewModel.subCategory.value = category.categoryName
                viewModel.subcategoriesResult.value = true
            }
            1 -> viewModel.payOnlyWithPuntosColombia.value = value as? Boolean
        }
    }
}
