package unnamed

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.google.gson.Gson
import com.syverio.appcompania.R
import com.syverio.appcompania.views.turn.fragments.TurnReserveFragment

/**
 * Observer of the reserved turn's state (index 0): once called, the screen moves on to the cash
 * register; and of the session (index 1): without one there is nothing to show.
 */
class TurnReserveObserver(private val fragment: TurnReserveFragment, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val navController = fragment.findNavController()
        when (index) {
            0 -> if ((value as? TicketStatus)?.status.equals("CALLED", ignoreCase = true) &&
                navController.currentDestination?.id == R.id.turnReserveFragment) {
                val appointment = fragment.viewModel.appointmentByUserAndDate.value ?: return
                navController.navigate(R.id.action_turnReserveFragment_to_turnCashNumberFragment,
                    Bundle().apply { putString("appointment", Gson().toJson(appointment)) })
            }
            1 -> if (value == false) navController.popBackStack()
        }
    }
}
