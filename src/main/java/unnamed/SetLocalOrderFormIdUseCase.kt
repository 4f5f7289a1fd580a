package unnamed

import android.content.Context

/** Stores the order form id the backend gave in the local order form (made empty when none is stored yet). */
class SetLocalOrderFormIdUseCase(val orderFormRepository: OrderFormRepository) {

    fun execute(context: Context, orderFormId: String) {
        val orderForm = orderFormRepository.getOrCreateLocalOrderForm(context)
        orderForm.orderFormId = orderFormId
        orderFormRepository.saveLocalOrderForm(context, orderForm)
    }
}
