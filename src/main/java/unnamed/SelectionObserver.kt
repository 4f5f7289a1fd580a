package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.viewmodels.listsmain.MyListsFrequentProductsViewModel

/**
 * Observer of a product grid's choices (owner, index). On the frequent products: 0 a category
 * chosen in the strip (its name becomes the selected category, errorLiveData, which the grid
 * filters by; "Todas" shows them all); 1 a card that is paid only with Puntos Colombia (its notice).
 */
class SelectionObserver<T>(private val owner: Any, private val index: Int) : Observer<T> {
    override fun onChanged(value: T) {
        if (owner is com.syverio.appcompania.views.profile.fragments.MyAddressFragment) return MyAddressEvents.onSelection(owner, index, value)
        val model = owner as? MyListsFrequentProductsViewModel ?: return
        when (index) {
            0 -> {
                val position = value as? Int ?: return
                val category = model.categoriesItems.getOrNull(position) ?: return
                model.errorLiveData.value = category.categoryName
            }
            1 -> if (value == true) model.showAddCartMessage.value = true
        }
    }
}
