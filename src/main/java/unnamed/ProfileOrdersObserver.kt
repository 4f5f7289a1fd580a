package unnamed

import androidx.lifecycle.Observer
import android.view.View
import com.syverio.appcompania.models.account.LegalTermsModel
import com.syverio.appcompania.views.profile.fragments.CreditCardFragment
import com.syverio.appcompania.views.profile.fragments.LegalTermsFragment
import com.syverio.appcompania.views.profile.fragments.ProfileFragment
import android.widget.Toast
import com.syverio.appcompania.R
import com.syverio.appcompania.views.turn.fragments.TurnReserveFragment

/** Observer of a screen's list or result value: the owner is the screen, index which value. */
class ProfileOrdersObserver(private val owner: Any, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (owner) {
            // Profile: the latest orders.
            is ProfileFragment -> owner.viewModel.ordersAdapter.update((value as? List<*>).orEmpty().filterIsInstance<Order>())
            // Saved cards: the spinner shows while they load.
            is CreditCardFragment -> owner.binding.progress.visibility = if (value == true) View.VISIBLE else View.GONE
            // Legal terms: the documents arrived; the list replaces the spinner.
            is LegalTermsFragment -> {
                owner.adapter.update((value as? List<*>).orEmpty().filterIsInstance<LegalTermsModel>())
                owner.binding.progress.visibility = View.GONE
                owner.binding.recyclerView.visibility = View.VISIBLE
            }
            // Reserved turn: the turn booked for the appointment.
            is TurnReserveFragment -> (value as? BookAppointmentResult)?.let {
                Toast.makeText(owner.requireContext(), owner.getString(R.string.turn_taken, it.number), Toast.LENGTH_LONG).show()
            }
        }
    }
}
