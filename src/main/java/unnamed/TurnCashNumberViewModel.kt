/*
 * Holds the user's current turn and asks the turn service for its status. loadCurrentTurn fills
 * appointment from preferences only when nothing is set yet. pollStatus runs only with an
 * appointment that has a ticket id, with stored tokens and while polling is not stopped; it saves
 * the updated turn to preferences and then to appointment. A FINISHED or CANCELLED status, in any
 * letter case, sets pollingStopped, so later calls return at once; failures post the first error
 * message, or an empty one, to error.
 */
package unnamed

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import repository.turn.TurnRepository

/**
 * The cash register the user's turn was called to (TurnRepository.statusTicket), checked until the
 * turn ends.
 */
class TurnCashNumberViewModel(application: Application) : AndroidViewModel(application) {

    val context: Context get() = getApplication()

    val turnRepository = TurnRepository()

    var screenName: String = ""
    val appointment = MutableLiveData<Appointment>()
    val address = MutableLiveData<Addresses>()
    val orders = MutableLiveData<List<Appointment>>()
    val error = MutableLiveData<String>()
    val user = MutableLiveData<UserProfile>()

    /** The turn ended: no more checks. */
    var pollingStopped = false

    /**
     * Read again from preferences on each use, so pollStatus does nothing while no tokens are
     * stored.
     */
    private val tokens: AppTokens? get() = SharedPreferenceUtils.getAppTokens(context, 1)

    fun loadInitialData() {
        SharedPreferenceUtils.getProfile(context)?.let { user.value = it }
    }

    /** The stored turn stands for the one shown when the screen was opened without it. */
    fun loadCurrentTurn() {
        if (appointment.value == null) SharedPreferenceUtils.getCurrentTurn(context)?.let { appointment.value = it }
    }

    fun pollStatus() {
        val current = appointment.value ?: return
        if (current.ticketId.isEmpty() || pollingStopped) return
        val tokens = tokens ?: return
        // The success callback copies the new status onto the appointment captured at call time
        // and keeps its old cashNumber when the answer has none; a null cashNumber leaves "3" as
        // "3".
        turnRepository.statusTicket(Environment.PROD, tokens.iaccessToken, tokens.accessToken,
            current.ticketId, TurnDependenciesListViewModel.PARTNER_ID, { status ->
                val turn = current.copy(status = status.status, cashNumber = status.cashNumber ?: current.cashNumber)
                SharedPreferenceUtils.saveCurrentTurn(turn, context)
                if (status.status.uppercase() == "FINISHED" || status.status.uppercase() == "CANCELLED") pollingStopped = true
                appointment.value = turn
            }, { errors ->
                error.postValue(errors.firstOrNull()?.message ?: "")
            })
    }
}
