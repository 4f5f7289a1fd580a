package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel

/**
 * The profile menu: the signed-in user (from the saved profile), their latest orders (getorders,
 * first page) and their saved addresses (getAddresses).
 */
class ProfileViewModel(application: Application) : AndroidViewModel(application), GetAddressesUseCase.Callback {

    val userLiveData: ii5<UserProfile?> = ii5()
    /** True while the orders load. */
    val stateLiveData: ii5<Boolean> = ii5()
    val ordersLiveData: ii5<List<Order>> = ii5()
    val errorLiveData: ii5<String?> = ii5()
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
        val tokens = SharedPreferenceUtils.getAppTokens(getApplication(), 1) ?: return
        stateLiveData.value = true
        getOrdersUseCase.execute(Environment.PROD, 1, 1, tokens.iaccessToken, tokens.accessToken, "exito", 1,
            object : GetOrdersUseCase.GetOrdersCallback {
                override fun onSuccess(getOrders: OrdersPage) {
                    stateLiveData.value = false
                    ordersLiveData.value = getOrders.orders
                }

                override fun onError(errors: List<ServiceError>) {
                    stateLiveData.value = false
                    errorLiveData.value = errors.firstOrNull()?.message
                }
            })
    }

    override fun onAddressesLoaded(addressesModel: AddressesResponse) {
        ordersAdapter.addresses.value = addressesModel.addresses?.addresses.orEmpty()
    }

    override fun showErrors(errors: List<ServiceError>) {
        ordersAdapter.addresses.value = emptyList()
    }
}
