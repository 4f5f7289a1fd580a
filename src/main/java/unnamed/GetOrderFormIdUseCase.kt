package unnamed

import android.content.Context

/** The id of the user's local order form ("" before there is one). */
class GetOrderFormIdUseCase(val orderFormRepository: OrderFormRepository) {
    fun execute(context: Context): String = orderFormRepository.getLocalOrderFormId(context)
}
