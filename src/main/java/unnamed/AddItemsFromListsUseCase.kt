package unnamed

import android.content.Context
import com.syverio.appcompania.models.localorderform.LocalOrderForm

/** Adds the products of a shopping list to the local order form, each with the list's quantity. */
class AddItemsFromListsUseCase(val orderFormRepository: OrderFormRepository) {

    fun execute(context: Context, items: List<OrderItem>): LocalOrderForm =
        orderFormRepository.addItemsToLocalOrderForm(context, items.filter { it.quantity > 0 })
}
