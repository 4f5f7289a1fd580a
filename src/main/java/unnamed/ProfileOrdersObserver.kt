package unnamed

import android.widget.Toast
import androidx.lifecycle.Observer
import com.syverio.appcompania.R
import com.syverio.appcompania.views.turn.fragments.TurnReserveFragment

/** Observer of a screen's list or result value: the owner is the screen, index which value. */
class ProfileOrdersObserver(private val owner: Any, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (owner) {
            // Reserved turn: the turn booked for the appointment.
            is TurnReserveFragment -> (value as? BookAppointmentResult)?.let {
                Toast.makeText(owner.requireContext(), owner.getString(R.string.turn_taken, it.number), Toast.LENGTH_LONG).show()
            }
        }
    }
}
