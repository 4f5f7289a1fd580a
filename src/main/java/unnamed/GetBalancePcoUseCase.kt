package unnamed

import android.app.Application
import com.syverio.appcompania.models.puntoscolombia.BalanceNewPco
import repository.profile.ProfileRepository

/** The user's Puntos Colombia balance (getbalanceprofilepuntoscolombia), mapped for the lobby. */
class GetBalancePcoUseCase(val context: Application, val profileRepository: ProfileRepository) {

    val sharedPreferenceUtils = SharedPreferenceUtils

    interface Listener {
        fun onBalancePcoSuccess(pco: BalanceNewPco?)
        fun onBalancePcoError(errors: List<ServiceError>)
    }

    fun mapBalance(response: BalanceResponse, listener: Listener) {
        listener.onBalancePcoSuccess(
            BalanceNewPco(
                expirationDate = response.expirationDate ?: "",
                pointsAmount = response.points.toString(),
                expiringPoints = (response.expiringPoints ?: 0L).toString(),
                lasUpdateDate = response.lastUpdateDate ?: ""
            )
        )
    }
}
