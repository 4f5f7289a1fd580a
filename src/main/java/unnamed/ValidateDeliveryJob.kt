package unnamed

import com.syverio.appcompania.viewmodels.lobby.LobbyViewModel
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Delivery check before a catalog redirect, run on the view model's IO dispatcher. A redirect
 * that needs high demand asks for a delivery method when neither an address nor a store is
 * chosen, and for the high-demand check otherwise; any other redirect goes on to shopping
 * (navigateEvent). Values are posted, as this runs off the main thread. The continuation argument
 * of the compiled lambda is unused.
 */
class ValidateDeliveryJob(
    val model: LobbyViewModel,
    continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val redirect = model.selectedRedirect
        if (redirect?.highDemandRequired == true) {
            val deliveryMethods = model.sessionStorage.getDeliveryMethods(model.application)
            if (deliveryMethods?.address == null && deliveryMethods?.store == null) {
                model.showDeliveryMethodsEvent.postValue(Event(true))
            } else {
                model.highDemandEvent.postValue(Event(true))
            }
        } else {
            model.navigateEvent.postValue(Event(true))
        }
    }
}
