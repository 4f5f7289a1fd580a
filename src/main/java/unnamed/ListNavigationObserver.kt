package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.viewmodels.listsmain.MyListsFrequentProductsViewModel

/**
 * Observer of the frequent products' grid (owner, index): 0 a card's "add to a list" (the item id
 * goes to pageLiveData, which the lists tab reads); 1 the last card bound (the next page of the
 * search, when there is one).
 */
class ListNavigationObserver<T>(private val owner: Any, private val index: Int) : Observer<T> {
    override fun onChanged(value: T) {
        val model = owner as? MyListsFrequentProductsViewModel ?: return
        when (index) {
            0 -> (value as? Int)?.let { model.plpItems.getOrNull(it) }?.let { model.pageLiveData.value = it.itemId }
            1 -> model.headerLiveData.value?.let {
                it.showLoading = model.searchCategoryProducts.hasNextPage() && model.searchTextValue.isNotEmpty()
                it.notifyDataSetChanged()
            }
        }
    }
}
