package unnamed

import android.content.Context
import com.syverio.appcompania.models.localorderform.LocalOrderForm

/** Reads the local order form (null when none is stored). */
class LocalOrderFormUseCase(val orderFormRepository: OrderFormRepository) {

    fun execute(context: Context): LocalOrderForm? = orderFormRepository.getLocalOrderForm(context)

    fun getLocalOrderForm(context: Context): LocalOrderForm? = execute(context)
}
