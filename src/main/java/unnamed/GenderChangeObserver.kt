package unnamed

import com.syverio.appcompania.viewmodels.orders.OrderListViewModel
import android.content.Intent
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.R
import com.syverio.appcompania.views.initialaccess.fragments.AccessFragment
import com.syverio.appcompania.views.initialaccess.fragments.CodeOtpFragment
import com.syverio.appcompania.views.initialaccess.fragments.CodeOtpFragmentDirections
import com.syverio.appcompania.views.home.activities.MainActivity
import io.ktor.client.request.accept

/**
 * Observer shared by several screens: the owner is the screen and index tells which of its
 * observed values this is.
 */
class GenderChangeObserver(private val owner: Any, private val index: Int) : Observer<Any?> {
    /** The price checker's temporary list: its products were checked; onProducts gets them. */
    constructor(onProducts: (List<com.syverio.appcompania.models.lists.ProductDetailLists>) -> Unit) : this(TemporaryListCallback(onProducts), 0)

    private fun openSession(fragment: CodeOtpFragment, login: ClientProfileData) {
        val viewModel = fragment.viewModel
        val useCase = viewModel.updateLocalOrderFormClientProfileDataUseCase
        // Handled once: a screen shown again does not open the session again.
        useCase.pendingLogins.value = null
        val activity = fragment.requireActivity()
        SessionStarter.start(activity, login.authCookieValue, Coroutines.deviceInfo.getDeviceId(activity) ?: "", { profile ->
            useCase.update(activity, profile)
            viewModel.isLoading.value = false
            if (SharedPreferenceUtils.getAuthModel(activity)?.authStatus == PASSWORD_REQUIRED) {
                fragment.findNavController().navigate(
                    CodeOtpFragmentDirections.actionCodeOtpFragmentToCreatePasswordFragment(viewModel.vssCookie.value.orEmpty(), profile)
                )
            } else {
                SessionStarter.openHome(activity, profile)
            }
        }, { errors ->
            viewModel.isLoading.value = false
            fragment.handleError(errors.firstOrNull()?.message ?: activity.getString(R.string.login_error_session))
        })
    }

    companion object {
        /** The auth status of a code login whose user has no password yet. */
        const val PASSWORD_REQUIRED = "PasswordRequired"
    }

    override fun onChanged(value: Any?) {
        if (owner is TemporaryListCallback) return owner.accept(value)
        // Family group (24 a failure, 17 a delete asked for, 19 loading, 26 the members).
        if (owner is com.syverio.appcompania.views.healthylife.fragments.HealthyLifeFamilyGroupFragment) return FamilyGroupEvents.onChanged(owner, index, value)
        when (owner) {
            // Buy and pick up (18): showErrorState.
            is com.syverio.appcompania.views.deliverymethods.fragments.DeliveryOrderShopFragment -> DeliveryOrderShopScreen.onError(owner, value)
            // Healthy-life results: the delivery menu is offered before shopping.
            is com.syverio.appcompania.views.healthylife.fragments.HealthyLifeResultsFragment -> if (value == true) owner.showDeliveryMethodsMenu()
            // Access screen, guest session ready: the home opens in place of the access flow.
            is AccessFragment -> if (value == true) {
                val activity = owner.requireActivity()
                activity.startActivity(Intent(activity, MainActivity::class.java))
                activity.finish()
            }
            // Code screen, code accepted: the login's session opens, then the home (or the first
            // password of a user who has none).
            is CodeOtpFragment -> if (value is ClientProfileData) openSession(owner, value)
            // Orders list: the orders loaded so far.
            is OrderListViewModel -> owner.adapter.update((value as? List<*>).orEmpty().filterIsInstance<Order>())
            // Favourites: the heart of the favourite at that position, unmarked.
            is com.syverio.appcompania.viewmodels.newlists.NewListsViewModel -> (value as? Int)?.let { owner.removeFavorite(it) }
            // The price checker's temporary list (16): busy, a guest tapped "next"; she is asked to log in.
            is com.syverio.appcompania.views.checkprice.fragments.CheckPriceTemporaryList -> if (value == true) (owner.activity as? MainActivity)?.showMessage(owner.getString(R.string.check_price_list_login_required))
            // Wallet home (12): the options its list shows.
            is com.syverio.appcompania.viewmodels.wallet.WalletLobbyViewModel -> owner.filteredItems.value = (value as? List<*>).orEmpty()
                .mapNotNull { (it as? com.syverio.appcompania.views.wallet.fragment.lobby.UIWalletOption)?.item }
        }
    }
}
