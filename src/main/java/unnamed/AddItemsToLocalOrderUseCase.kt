package unnamed

import android.content.Context
import com.syverio.appcompania.models.localorderform.LocalOrderForm

/** Adds several items to the local order form (through orderFormRepository.addItemsToLocalOrderForm). */
class AddItemsToLocalOrderUseCase(val orderFormRepository: OrderFormRepository) {

    fun execute(context: Context, items: List<OrderItem>): LocalOrderForm =
        orderFormRepository.addItemsToLocalOrderForm(context, items)
}
