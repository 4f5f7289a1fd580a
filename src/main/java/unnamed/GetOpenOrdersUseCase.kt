/*
 * Reads the stored app tokens and user email, asks the profile repository for the open orders and
 * reports through a Listener. execute and fetchMyShoppings both go through getOpenOrders, and the
 * latter adapts Listener to Callback.
 */
package unnamed

import android.app.Application
import repository.profile.ProfileRepository

/** Asks getopenorders for the logged user's orders still in progress. */
class GetOpenOrdersUseCase(val context: Application, val profileRepository: ProfileRepository) {

    interface Listener {
        fun onOpenOrdersSuccess(getOrdersOpen: OpenOrdersResponse)
        fun onOpenOrdersError(errors: List<ServiceError>)
    }

    fun getOpenOrders(listener: Listener) {
        val tokens = SharedPreferenceUtils.getAppTokens(context, 1)
        val email = SharedPreferenceUtils.getUserProfile(context)?.email
        // Both tokens and email are needed. Without either, the listener gets one ServiceError
        // with null fields and no request is sent.
        if (tokens == null || email == null) {
            listener.onOpenOrdersError(listOf(ServiceError(null, null)))
            return
        }
        // A null orders payload still counts as success, wrapped as an empty OpenOrders.
        profileRepository.getOpenOrders(
            Environment.PROD, email, tokens.iaccessToken, tokens.accessToken, "exito",
            { orders -> listener.onOpenOrdersSuccess(OpenOrdersResponse(data = orders ?: OpenOrders())) },
            { errors -> listener.onOpenOrdersError(errors) }
        )
    }

    fun execute(listener: Listener) = getOpenOrders(listener)

    /** The open orders, as the cart's view model takes them. */
    interface Callback {
        fun onOrdersOpenFetched(getOrdersOpen: OpenOrdersResponse)
        fun onOrdersOpenError(errors: List<ServiceError>)
    }

    /**
     * Each Listener event is forwarded one to one to the matching Callback method.
     */
    fun fetchMyShoppings(callback: Callback) = getOpenOrders(object : Listener {
        override fun onOpenOrdersSuccess(getOrdersOpen: OpenOrdersResponse) = callback.onOrdersOpenFetched(getOrdersOpen)
        override fun onOpenOrdersError(errors: List<ServiceError>) = callback.onOrdersOpenError(errors)
    })
}
