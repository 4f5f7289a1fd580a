package unnamed

import android.os.Bundle
import android.widget.TextView
import com.syverio.appcompania.views.orders.fragments.OrdersListFragment
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.google.gson.Gson
import com.syverio.appcompania.R
import com.syverio.appcompania.views.initialaccess.fragments.RecoverPasswordEmailFragment
import com.syverio.appcompania.views.soat.fragments.SoatImageFragment
import com.syverio.appcompania.views.soat.fragments.SoatListFragment
import com.syverio.appcompania.views.soat.fragments.SoatLobbyFragment
import com.syverio.appcompania.views.turn.fragments.TurnReserveFragment
import com.syverio.appcompania.views.turn.fragments.TurnSplashFragment

/**
 * Observer of the user a screen deals with: the owner is the screen and index tells which of its
 * values this is.
 */
class ProfileUserObserver(private val owner: Any, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        // Mi descuento's sheets (4 the filter's Puntos Colombia switch, 5 a grouped coupon's status).
        if (owner is com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountFilter) return NewMyDiscountSheetEvents.onFilterChanged(owner, index, value)
        if (owner is com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountGrouped) return NewMyDiscountSheetEvents.onGroupedChanged(owner, index, value)
        // Notifications: the view model's message is shown in the owner text view.
        if (owner is TextView) {
            owner.text = value?.toString().orEmpty()
            return
        }
        // Add-to-list sheet: the view model's message (the list the product went to) is shown.
        if (owner is com.syverio.appcompania.views.myshopping.fragments.MyShoppingPLPMyListsFragment) {
            (value as? String)?.takeIf { it.isNotBlank() }?.let {
                (owner.activity as? com.syverio.appcompania.views.home.activities.MainActivity)?.showSuccessMessage(it)
            }
            return
        }
        // Orders list: the tapped order's detail is stored; its screen opens.
        if (owner is OrdersListFragment) {
            if (value == true) {
                owner.viewModel.detailReady.value = false
                owner.findNavController().navigate(R.id.action_ordersListFragment_to_orderDetailFragment)
            }
            return
        }
        // Turn start: today's appointment was found; its reserved turn shows instead of the start.
        if (owner is TurnSplashFragment && value is Appointment) {
            owner.findNavController().navigate(R.id.action_turnSplashFragment_to_turnReserveFragment,
                Bundle().apply { putString("appointment", Gson().toJson(value)) })
            return
        }
        when (owner) {
            // SOAT lobby: consult (the saved consultations first, when there are some) or buy.
            is SoatLobbyFragment -> {
                val hasSaved = owner.getStorageDataHelper().readSoatItems(owner.requireContext())?.firstOrNull()?.isNotEmpty() == true
                // The tap is taken once: back on the lobby, its new view does not open the screen again.
                if (value != null) owner.viewModel.onClick.value = null
                when (value) {
                    SoatLobbyViewModel.CONSULT -> owner.findNavController().navigate(
                        if (hasSaved) R.id.action_soatLobbyFragment_to_soatListFragment else R.id.action_soatLobbyFragment_to_consultSoatFragment
                    )
                    SoatLobbyViewModel.BUY -> owner.findNavController().navigate(R.id.action_soatLobbyFragment_to_buySoatFragment)
                }
                return
            }
            // SOAT certificate: back to the saved consultations.
            is SoatImageFragment -> {
                if (value == false) owner.findNavController().popBackStack()
                return
            }
            // Saved consultations: consult another.
            is SoatListFragment -> {
                if (value == true) {
                    owner.viewModel.onClick.value = false
                    owner.findNavController().navigate(R.id.action_soatListFragment_to_consultSoatFragment)
                }
                return
            }
        }
        if (owner is com.syverio.appcompania.views.wallet.fragment.otp.OTPWalletFragment) return OtpWalletEvents.onUserObserver(owner, index, value)
        val user = value as? UserProfile ?: return
        when (owner) {
            // Recovery email: where the code went.
            is RecoverPasswordEmailFragment ->
                Toast.makeText(owner.requireContext(), owner.getString(R.string.recover_code_sent, user.email), Toast.LENGTH_LONG).show()
            // Reserved turn: the greeting.
            is TurnReserveFragment -> owner.binding.greetingText.text = owner.getString(R.string.turn_hello, user.firstName.orEmpty())
        }
    }
}
