package unnamed

import android.content.Context
import com.syverio.appcompania.models.deliverymethods.DeliveryMethodsModel

/**
 * Whether a usable delivery method is chosen: home delivery ("DO") with an address id, or pickup
 * ("PE") with a store.
 */
class ValidateDeliveryMethodUseCase(val context: Context) {
    val preferences = PreferenceStorage

    fun execute(): Boolean {
        val method = preferences.getDeliveryMethod(context) ?: return false
        return when (method.type) {
            DeliveryMethodsModel.DELIVERY_METHOD_TYPE_DELIVERY -> !method.address?.id.isNullOrEmpty()
            DeliveryMethodsModel.DELIVERY_METHOD_TYPE_SHOP -> method.store != null
            else -> false
        }
    }
}
