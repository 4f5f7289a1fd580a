package unnamed

import android.content.Context
import repository.cart.CartRepository

/**
 * Fetches the backend cart of the stored order form (getcart) and hands it to a Listener; the
 * lobby uses it to mark its coupons with the quantities already in the cart.
 */
class GetCartUseCase(val context: Context) {
    val cartRepository: CartRepository = CartRepository()
    val sharedPreferenceUtils = SharedPreferenceUtils
    val networkChecker = NetworkChecker
    val orderFormIdProvider = OrderFormIdProvider(context)

    interface Listener {
        fun onCartSuccess(cart: CartResponse)
        fun onCartError(errors: List<ServiceError>)

        /** A failed cart call, as the cart repository reports it: its errors. */
        fun onCartError(error: CartError) = onCartError(error.errors)
    }

    /** The id of the backend order form: the one stored for the session, else the local one's. */
    class OrderFormIdProvider(val context: Context) {
        fun getOrderFormId(): String =
            SharedPreferenceUtils.getOrderForm(context)?.orderFormId?.takeIf { it.isNotEmpty() }
                ?: OrderFormRepository().getLocalOrderForm(context)?.orderFormId.orEmpty()
    }

    fun mapCart(response: CartResponse, listener: Listener) {
        listener.onCartSuccess(response)
    }
}
