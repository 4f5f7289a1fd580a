package unnamed

import android.content.Context
import com.syverio.appcompania.models.localorderform.LocalOrderForm

/** Adds an item's quantity on top of its line in the local order form. */
class AppendItemUseCase(val addItemUseCase: AddItemUseCase) {

    fun execute(context: Context, orderItem: OrderItem): LocalOrderForm =
        addItemUseCase.execute(context, orderItem, true)
}
