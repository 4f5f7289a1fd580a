package unnamed

import android.content.Context
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import repository.profile.ProfileRepository

/**
 * Loads the user's addresses (getAddresses of the order form in use, the user told by the
 * session's tokens). The answer reaches the callback on the main thread, where its LiveData is set.
 */
class GetAddressesUseCase(private val context: Context) {

    /**
     * The answer: each screen overrides one name of each pair (the response or the addresses
     * model, showErrors or onAddressError), the other leads to it.
     */
    interface Callback {
        fun onAddressesLoaded(addressesModel: AddressesResponse) {
            onAddressesLoaded(AddressesModel(addresses = addressesModel.addresses?.addresses))
        }
        fun onAddressesLoaded(addressesModel: AddressesModel) {}
        fun showErrors(errors: List<ServiceError>) = onAddressError(errors)
        fun onAddressError(errors: List<ServiceError>) = onGetAddressError(errors)
        /** The error under the store screens' name. */
        fun onGetAddressError(errors: List<ServiceError>) {}
    }

    /** fetchAddresses under the name the store screen uses. */
    fun load(callback: Callback) = fetchAddresses(callback)

    fun getAddresses(callback: Callback) = fetchAddresses(callback)

    fun execute(callback: Callback) = fetchAddresses(callback)

    fun fetchAddresses(callback: Callback) {
        val tokens = SharedPreferenceUtils.getAppTokens(context, 1)
        if (tokens == null) {
            callback.showErrors(listOf(ServiceError(null, null)))
            return
        }
        val orderFormId = SharedPreferenceUtils.getOrderForm(context)?.orderFormId.orEmpty()
        ProfileRepository().getAddresses(
            Environment.PROD, orderFormId, tokens.iaccessToken, tokens.accessToken, "exito",
            { addresses -> MainScope().launch { callback.onAddressesLoaded(AddressesResponse(address = addresses)) } },
            { errors -> MainScope().launch { callback.showErrors(errors) } }
        )
    }
}
