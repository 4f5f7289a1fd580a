package unnamed

import android.content.Context
import com.syverio.appcompania.models.localorderform.LocalOrderForm

/** Sets the quantity of an item's line in the local order form (0 takes it out). */
class UpdateItemUseCase(val orderFormRepository: OrderFormRepository) {

    fun execute(context: Context, orderItem: OrderItem): LocalOrderForm? =
        orderFormRepository.setItemQuantity(context, orderItem, orderItem.quantity)
}
