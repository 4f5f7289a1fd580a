package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.viewmodels.listsmain.MyListsFrequentProductsViewModel

/**
 * Observer of a card's details tap (owner, index); on the frequent products (6) the card's item
 * goes to pageLiveData (the product to show).
 */
class CardDetailsObserver<T>(private val owner: Any, private val index: Int) : Observer<T> {
    override fun onChanged(value: T) {
        val model = owner as? MyListsFrequentProductsViewModel ?: return
        (value as? Int)?.let { model.plpItems.getOrNull(it) }?.let { model.pageLiveData.value = it.itemId }
    }
}
