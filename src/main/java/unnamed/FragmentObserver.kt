package unnamed

import android.view.View
import androidx.lifecycle.Observer
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingPLPMyListsFragment

/**
 * The add-to-list sheet: a list was chosen (28). The item (or items) passed to the sheet are added
 * to it; the view model hears the answer.
 */
class FragmentObserver(private val fragment: MyShoppingPLPMyListsFragment, private val id: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val list = value as? GetList ?: return
        val model = fragment.viewModel
        val products = model.singleItemAdded.value?.let { listOf(it.id) }
            ?: model.multipleItemsAdded.value?.map { it.id } ?: emptyList()
        model.listItem = list
        model.listItemsToPreLoad = products
        fragment.binding.messageText.visibility = View.GONE
        model.progressVisible.value = true
        model.addItemToWishListUseCase.execute(model.app, list.id, products, model)
    }
}
