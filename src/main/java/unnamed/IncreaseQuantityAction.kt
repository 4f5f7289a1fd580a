package unnamed

import com.syverio.appcompania.viewmodels.fashion.FashionPdpViewModel

/** One more of an item (within its category's limits): the page updates that cart line. */
class IncreaseQuantityAction(
    private val viewModel: FashionPdpViewModel,
    private val itemId: String,
    private val quantity: Int,
    private val seller: String
) : () -> Unit {
    override fun invoke() {
        viewModel.updateItemCallback.value = OrderItem(itemId, quantity, seller)
    }
}
