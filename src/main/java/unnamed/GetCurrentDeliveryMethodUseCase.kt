package unnamed

import android.content.Context
import com.syverio.appcompania.models.deliverymethods.DeliveryMethodsModel

/** The delivery method the user chose (home delivery or pickup), if any. */
class GetCurrentDeliveryMethodUseCase(val context: Context) {
    val preferences = PreferenceStorage

    fun execute(): DeliveryMethodsModel? = preferences.getDeliveryMethod(context)
}
