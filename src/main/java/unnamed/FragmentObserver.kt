package unnamed

import android.view.View
import androidx.lifecycle.Observer
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingPLPMyListsFragment
import com.syverio.appcompania.views.search.fragments.SearchFragment

/**
 * Observer of a screen's value; the owner is the screen and index tells which value.
 * - Search, 0: resultsLoaded (the results show once there are some). The view model raises the flag
 *   before it refills the list, so the list is read once that is done.
 * - The add-to-list sheet, 28: a list was chosen. The item (or items) passed to the sheet are added
 *   to it; the view model hears the answer.
 */
class FragmentObserver(private val owner: Any, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (owner) {
            is SearchFragment -> if (index == 0 && value is Boolean) {
                owner.view?.post { owner.setResultsVisible(value && owner.searchViewModel.resultItems.isNotEmpty()) }
            }
            is MyShoppingPLPMyListsFragment -> {
                val list = value as? GetList ?: return
                val model = owner.viewModel
                val products = model.singleItemAdded.value?.let { listOf(it.id) }
                    ?: model.multipleItemsAdded.value?.map { it.id } ?: emptyList()
                model.listItem = list
                model.listItemsToPreLoad = products
                owner.binding.messageText.visibility = View.GONE
                model.progressVisible.value = true
                model.addItemToWishListUseCase.execute(model.app, list.id, products, model)
            }
        }
    }
}
