package unnamed

import android.content.Context

/** Stores the order form id the backend gave in the local order form, when one is stored. */
class SetLocalOrderFormIdUseCase(val orderFormRepository: OrderFormRepository) {

    fun execute(context: Context, orderFormId: String) {
        val orderForm = orderFormRepository.getLocalOrderForm(context) ?: return
        orderForm.orderFormId = orderFormId
        orderFormRepository.saveLocalOrderForm(context, orderForm)
    }
}
