package unnamed

import android.widget.Toast
import androidx.lifecycle.Observer
import com.syverio.appcompania.R
import com.syverio.appcompania.views.orders.fragments.OrdersListFragment
import com.syverio.appcompania.views.profile.fragments.CreditCardFragment
import com.syverio.appcompania.views.profile.fragments.ProfileFragment
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.views.soat.fragments.SoatImageFragment
import com.syverio.appcompania.views.soat.fragments.SoatListFragment
import com.syverio.appcompania.views.turn.fragments.TurnReserveFragment
import com.syverio.appcompania.views.turn.fragments.TurnSplashFragment

/**
 * Observer of a screen's loading or error value: the owner is the screen and index tells which of
 * its values this is.
 */
class ProfileErrorObserver(private val owner: Any, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        if (owner is com.syverio.appcompania.views.wallet.fragment.otp.OTPWalletFragment) return OtpWalletEvents.onErrorObserver(owner, index, value)
        when (owner) {
            // Profile: the orders could not be loaded.
            is ProfileFragment -> (value as? String)?.takeIf { it.isNotEmpty() }?.let {
                Toast.makeText(owner.requireContext(), it, Toast.LENGTH_LONG).show()
            }
            // Saved cards: the cards could not be loaded.
            is CreditCardFragment -> (value as? String)?.takeIf { it.isNotEmpty() }?.let {
                Toast.makeText(owner.requireContext(), it, Toast.LENGTH_LONG).show()
            }
            // Orders list: a page could not be loaded.
            is OrdersListFragment -> if (value == true) {
                Toast.makeText(owner.requireContext(), R.string.orders_error, Toast.LENGTH_LONG).show()
            }
            // SOAT certificate that cannot be shown, or no saved consultations: back.
            is SoatImageFragment, is SoatListFragment -> if (value == true) (owner as Fragment).findNavController().popBackStack()
            // Turn start: the spinner shows while the appointment is looked up.
            is TurnSplashFragment -> owner.view?.findViewById<View>(R.id.progressBar)?.visibility =
                if (value == true) View.VISIBLE else View.GONE
            // Reserved turn: the turn service's error.
            is TurnReserveFragment -> (value as? String)?.takeIf { it.isNotEmpty() }?.let {
                Toast.makeText(owner.requireContext(), it, Toast.LENGTH_LONG).show()
            }
        }
    }
}
