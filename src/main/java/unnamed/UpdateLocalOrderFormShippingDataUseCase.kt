package unnamed

import android.content.Context
import com.syverio.appcompania.models.deliverymethods.DeliveryMethodsModel
import com.syverio.appcompania.models.localorderform.ShippingData

/**
 * Writes the chosen delivery method into the local order form's shipping data: the address for
 * home delivery ("DO"), the store for pickup ("PE").
 */
class UpdateLocalOrderFormShippingDataUseCase {
    fun update(context: Context, deliveryModel: DeliveryMethodsModel) = execute(context, deliveryModel)

    fun execute(context: Context, deliveryMethod: DeliveryMethodsModel) {
        val repository = OrderFormRepository()
        val orderForm = repository.getOrCreateLocalOrderForm(context)
        orderForm.shippingData = if (deliveryMethod.type == DeliveryMethodsModel.DELIVERY_METHOD_TYPE_SHOP)
            ShippingData(false, null, deliveryMethod.store)
        else ShippingData(false, deliveryMethod.address, null)
        repository.saveLocalOrderForm(context, orderForm)
    }
}
