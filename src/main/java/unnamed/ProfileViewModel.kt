/*
 * On creation the view model puts the stored profile into userLiveData, then starts the orders
 * request and the addresses request, in that order. Results arrive through callbacks: orders and
 * their failure message go to LiveData a screen observes, while addresses go straight into the
 * adapter's own addresses value.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

/**
 * The profile menu: the signed-in user (from the saved profile), their latest orders (getorders,
 * first page) and their saved addresses (getAddresses).
 */
class ProfileViewModel(application: Application) : AndroidViewModel(application), GetAddressesUseCase.Callback {

    val userLiveData: MutableLiveData<UserProfile?> = MutableLiveData()
    /** True while the orders load. */
    val stateLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val ordersLiveData: MutableLiveData<List<Order>> = MutableLiveData()
    val errorLiveData: MutableLiveData<String?> = MutableLiveData()
    val ordersAdapter = OrdersAdapter(arrayListOf())

    private val getOrdersUseCase = GetOrdersUseCase()
    private val getAddressesUseCase = GetAddressesUseCase(application)

    init {
        userLiveData.value = SharedPreferenceUtils.getUserProfile(application)
        fetchOrders()
        getAddressesUseCase.fetchAddresses(this)
    }

    /** The first page of the user's orders. */
    fun fetchOrders() {
        // With no stored tokens nothing is requested, and stateLiveData is never set to true, so
        // no spinner shows.
        val tokens = SharedPreferenceUtils.getAppTokens(getApplication(), 1) ?: return
        // Set before the call. Both callbacks set it back to false, so the spinner ends on success
        // and on failure alike.
        stateLiveData.value = true
        getOrdersUseCase.execute(Environment.PROD, 1, 1, tokens.iaccessToken, tokens.accessToken, "exito", 1,
            object : GetOrdersUseCase.GetOrdersCallback {
                override fun onSuccess(getOrders: OrdersPage) {
                    stateLiveData.value = false
                    ordersLiveData.value = getOrders.orders
                }

                override fun onError(errors: List<ServiceError>) {
                    stateLiveData.value = false
                    // Only the first error's message is kept. An empty error list gives null,
                    // which ProfileErrorObserver ignores because it needs a non-empty String.
                    errorLiveData.value = errors.firstOrNull()?.message
                }
            })
    }

    override fun onAddressesLoaded(addressesModel: AddressesResponse) {
        // A null response at either level gives an empty list.
        ordersAdapter.addresses.value = addressesModel.addresses?.addresses.orEmpty()
    }

    override fun showErrors(errors: List<ServiceError>) {
        // A failed load clears the addresses, so it looks the same as having none.
        ordersAdapter.addresses.value = emptyList()
    }
}
