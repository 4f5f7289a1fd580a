package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.models.myshopping.OrderItems
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingPLPViewModel

/**
 * The product cards' events for the view model: 0, add-to-list tapped on a card (its position:
 * the item goes to orderItems); 1, the last card shown.
 */
class ViewModelEventObserver<T>(private val viewModel: MyShoppingPLPViewModel, private val index: Int) : Observer<T> {
    override fun onChanged(value: T) {
        when (index) {
            0 -> {
                val item = viewModel.items.getOrNull(value as? Int ?: return) ?: return
                viewModel.orderItems.value = OrderItems(item.itemId ?: "", 1, item.sellerId ?: "")
            }
            1 -> (value as? ProductViewHolder)?.let { viewModel.viewHolders.add(it) }
        }
    }
}
