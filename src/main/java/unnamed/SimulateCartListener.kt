package unnamed

import com.syverio.appcompania.models.localorderform.ShippingData

/** What saving the pickup point for the order form answers: its shipping data, or a failure. */
interface SimulateCartListener {
    fun onSuccess(shipData: ShippingData)
    fun onError()
}
