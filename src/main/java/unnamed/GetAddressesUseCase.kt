package unnamed

import android.content.Context
import repository.profile.ProfileRepository

/** Loads the user's addresses (getAddresses of the order form in use). */
class GetAddressesUseCase(private val context: Context) {

    interface Callback {
        fun onAddressesLoaded(addressesModel: AddressesResponse)
        fun showErrors(errors: List<ServiceError>)
    }

    fun fetchAddresses(callback: Callback) {
        val tokens = SharedPreferenceUtils.getAppTokens(context, 1)
        val orderFormId = SharedPreferenceUtils.getOrderForm(context)?.orderFormId
        if (tokens == null || orderFormId == null) {
            callback.showErrors(listOf(ServiceError(null, null)))
            return
        }
        ProfileRepository().getAddresses(
            Environment.PROD, orderFormId, tokens.iaccessToken, tokens.accessToken, "exito",
            { addresses -> callback.onAddressesLoaded(AddressesResponse(address = addresses)) },
            { errors -> callback.showErrors(errors) }
        )
    }
}
