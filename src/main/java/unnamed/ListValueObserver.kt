package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.views.newlists.fragments.NewListsFragment

/**
 * Observer of the favourites screen; index tells which: 5 the product whose quantity was changed
 * among the suggested products (one more of it into the cart: added when it was not there, else
 * its quantity brought up to date). 0 isFavoriteAdded, 1 isProcessing, 2 the products' loading,
 * 3 the rows' filter, 6 pageCount are shown by the binding or nothing changes them.
 */
class ListValueObserver(private val fragment: NewListsFragment, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (index) {
            5 -> {
                val order = value as? OrderItem ?: return
                val cart = fragment.cartViewModel
                val products = fragment.listsViewModel.products
                cart.plpItems = products
                val inCart = (products.firstOrNull { it.itemId == order.itemId }?.quantity ?: 0) > 0
                if (inCart) cart.updateCart(arrayListOf(order)) else cart.addCart(arrayListOf(order))
                // Handled once: a view made again does not add it again.
                fragment.cartViewModel.plpAdapter.selectedItems.value = null
            }
        }
    }
}
