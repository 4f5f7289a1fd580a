package unnamed

import android.content.Context
import com.syverio.appcompania.models.localorderform.LocalOrderForm

/**
 * Puts an item in the local order form. With isAppend its quantity is added to what the line
 * already has; otherwise the line takes exactly that quantity.
 */
class AddItemUseCase(val orderFormRepository: OrderFormRepository) {

    fun execute(context: Context, orderItem: OrderItem, isAppend: Boolean): LocalOrderForm =
        if (isAppend) orderFormRepository.addItemsToLocalOrderForm(context, listOf(orderItem))
        else orderFormRepository.setItemQuantity(context, orderItem, orderItem.quantity)
}
