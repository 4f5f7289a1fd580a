package unnamed

import android.content.Context
import com.syverio.appcompania.models.localorderform.LocalOrderForm

/**
 * Takes units out of the local order form: with isRemove the whole line goes; otherwise the line is
 * lowered to the item's quantity (and goes when that is 0).
 */
class RemoveItemUseCase(val orderFormRepository: OrderFormRepository) {

    fun execute(context: Context, orderItem: OrderItem, isRemove: Boolean): LocalOrderForm? =
        orderFormRepository.setItemQuantity(context, orderItem, if (isRemove) 0 else orderItem.quantity)
}
