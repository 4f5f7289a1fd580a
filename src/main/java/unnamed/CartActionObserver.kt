package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.viewmodels.listsmain.MyListsFrequentProductsViewModel

/**
 * Observer of a product grid's cart actions (owner, index). On the frequent products: 0 a card
 * that needs a delivery coverage checked first (the coverage dialog); 1 an add to the cart that
 * waited for the unit limit's check (it runs now).
 */
class CartActionObserver<T>(private val owner: Any, private val index: Int) : Observer<T> {
    @Suppress("UNCHECKED_CAST")
    override fun onChanged(value: T) {
        val model = owner as? MyListsFrequentProductsViewModel ?: return
        when (index) {
            0 -> if (value == true) model.showCoverageDialog.value = true
            1 -> (value as? () -> Unit)?.invoke()
        }
    }
}
