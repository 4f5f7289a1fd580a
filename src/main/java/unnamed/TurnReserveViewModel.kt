package unnamed

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import repository.turn.TurnRepository
import repository.turnnew.TurnNewRepository

/**
 * The reserved turn: today's appointment, its booking into a turn (TurnNewRepository) and the
 * turn's state, checked until it is called (TurnRepository.statusTicket).
 */
class TurnReserveViewModel(application: Application) : AndroidViewModel(application) {

    val context: Context get() = getApplication()

    val turnRepository = TurnRepository()
    val turnNewRepository = TurnNewRepository()

    val appointmentByUserAndDate = MutableLiveData<Appointment>()
    val turnStatus = MutableLiveData<TicketStatus>()
    val isLoading = MutableLiveData<Boolean>()
    /** The turn booked for the appointment. */
    val ordersData = MutableLiveData<BookAppointmentResult>()
    val errorState = MutableLiveData<String>()
    val userData = MutableLiveData<UserProfile>()
    /** Whether there is a session to ask the turn service with. */
    val sessionState = MutableLiveData<Boolean>()
    /** The turn ended (attended or cancelled). */
    val finishedEvent = MutableLiveData<Boolean>()

    /** The turn reached the end of its wait (called or ended): no more checks are needed. */
    var isTurnLoaded = false

    private val tokens: AppTokens? get() = SharedPreferenceUtils.getAppTokens(context, 1)

    fun loadTurnData() {
        SharedPreferenceUtils.getProfile(context)?.let { userData.value = it }
        sessionState.value = tokens != null
        if (appointmentByUserAndDate.value == null) {
            SharedPreferenceUtils.getCurrentTurn(context)?.let { appointmentByUserAndDate.value = it }
        }
    }

    /** Books the appointment's turn: from then on its state is checked. */
    fun reserveTurn() {
        val appointment = appointmentByUserAndDate.value ?: return
        val tokens = tokens ?: return
        isLoading.value = true
        turnNewRepository.bookAppointment(Environment.PROD, tokens.iaccessToken, tokens.accessToken,
            BookAppointmentRequest(appointment.id, appointment.siteId, appointment.documentNumber),
            TurnDependenciesListViewModel.PARTNER_ID, { result ->
                isLoading.value = false
                val booked = appointment.copy(ticketId = result.ticketId, number = result.number, status = result.status)
                SharedPreferenceUtils.saveCurrentTurn(booked, context)
                appointmentByUserAndDate.value = booked
                ordersData.value = result
                pollTurnStatus()
            }, { errors ->
                isLoading.postValue(false)
                errorState.postValue(errors.firstOrNull()?.message ?: "")
            })
    }

    /** Asks the turn service for the state of the booked turn. */
    fun pollTurnStatus() {
        val appointment = appointmentByUserAndDate.value ?: return
        if (appointment.ticketId.isEmpty() || isTurnLoaded) return
        val tokens = tokens ?: return
        turnRepository.statusTicket(Environment.PROD, tokens.iaccessToken, tokens.accessToken,
            appointment.ticketId, TurnDependenciesListViewModel.PARTNER_ID, { status ->
                val turn = appointment.copy(status = status.status, cashNumber = status.cashNumber ?: "")
                SharedPreferenceUtils.saveCurrentTurn(turn, context)
                appointmentByUserAndDate.value = turn
                when (status.status.uppercase()) {
                    "CALLED" -> isTurnLoaded = true
                    "FINISHED", "CANCELLED" -> {
                        isTurnLoaded = true
                        finishedEvent.value = true
                    }
                }
                turnStatus.value = status
            }, { errors ->
                errorState.postValue(errors.firstOrNull()?.message ?: "")
            })
    }

    /** The stored turn ended or was never taken: its state is asked again. */
    fun checkTurnStatus() = pollTurnStatus()
}
