package unnamed

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import repository.turnnew.TurnNewRepository

/**
 * The turn service's start: looks up the user's appointment of the day (TurnNewRepository); the
 * screen goes on to the reserved turn when there is one, else to taking a turn.
 */
class TurnSplashViewModel(application: Application) : AndroidViewModel(application) {

    val context: Context get() = getApplication()

    val turnRepository = TurnNewRepository()

    val isLoading = MutableLiveData<Boolean>()

    /** Today's appointment, once found. */
    val appointmentData = MutableLiveData<Appointment>()

    /** The errors of the lookup: no appointment today (or the service failed). */
    val stateData = MutableLiveData<List<ServiceError>>()

    /** The signed-in user, whose document the appointment is looked up by. */
    fun getSavedUserFromPreferences(): UserProfile? = SharedPreferenceUtils.getProfile(context)

    fun onAppointment(appointment: Appointment) {
        isLoading.value = false
        appointmentData.value = appointment
    }

    fun onAppointmentError(errors: List<ServiceError>) {
        isLoading.postValue(false)
        stateData.postValue(errors)
    }
}
