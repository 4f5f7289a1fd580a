/*
 * Turns a Puntos Colombia balance response into a BalanceNewPco, posts it to balanceState and then
 * hands the same object to the listener.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.syverio.appcompania.models.puntoscolombia.BalanceNewPco
import repository.profile.ProfileRepository

/** The user's Puntos Colombia balance (getbalanceprofilepuntoscolombia), mapped for the lobby. */
class GetBalancePcoUseCase(val context: Application, val profileRepository: ProfileRepository) {

    val sharedPreferenceUtils = SharedPreferenceUtils

    interface Listener {
        fun onBalancePcoSuccess(pco: BalanceNewPco?)
        fun onBalancePcoError(errors: List<ServiceError>)
    }

    /** The last balance mapped, as the lobby's PCO panel takes it. */
    val balanceState = MutableLiveData<Event<PcoActionState>>()

    fun mapBalance(response: BalanceResponse, listener: Listener) {
        // Missing text fields become empty strings, and missing expiringPoints becomes 0, so null
        // gives "0"; points is converted as it comes.
        val balance = BalanceNewPco(
            expirationDate = response.expirationDate ?: "",
            pointsAmount = response.points.toString(),
            expiringPoints = (response.expiringPoints ?: 0L).toString(),
            lasUpdateDate = response.lastUpdateDate ?: ""
        )
        // postValue delivers on the main thread later, so an observer can see the balance after
        // the listener below has already run.
        balanceState.postValue(Event(PcoActionState.Balance(balance)))
        listener.onBalancePcoSuccess(balance)
    }
}
