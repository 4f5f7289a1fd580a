package unnamed

import android.content.Context

/** Sets the sales channel of the local order form, creating the form when there is none. */
class UpdateSalesChannelUseCase(val orderFormRepository: OrderFormRepository) {

    fun execute(context: Context, salesChannel: Int) {
        val orderForm = orderFormRepository.getOrCreateLocalOrderForm(context)
        orderForm.salesChannel = salesChannel
        orderFormRepository.saveLocalOrderForm(context, orderForm)
    }
}
