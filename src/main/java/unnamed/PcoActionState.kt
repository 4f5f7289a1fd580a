package unnamed

import com.syverio.appcompania.models.puntoscolombia.BalanceNewPco

/** State of the Puntos Colombia (PCO) lobby function. */
sealed class PcoActionState {
    /** The balance is being asked for. */
    object Loading : PcoActionState()

    /** The PCO panel was closed. */
    object Close : PcoActionState()

    /** The balance arrived (null when the service had none). */
    data class Balance(val balance: BalanceNewPco?) : PcoActionState()

    /** The balance could not be had. */
    data class Error(val errors: List<ServiceError> = emptyList()) : PcoActionState()
}
