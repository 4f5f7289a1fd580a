package unnamed

import android.content.Context

/** The sales channel of the local order form; 1 (the default channel) when there is no form. */
class GetSalesChannelUseCase(val orderFormRepository: OrderFormRepository) {

    fun execute(context: Context): Int = orderFormRepository.getLocalOrderForm(context)?.salesChannel ?: 1
}
