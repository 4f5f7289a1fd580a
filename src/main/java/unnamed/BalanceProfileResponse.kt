package unnamed

import kotlinx.serialization.Serializable

/** Response of the Puntos Colombia balance calls: the balance or errors. */
@Serializable
data class BalanceProfileResponse(
    val errors: List<ServiceError> = emptyList(),
    val balance: BalanceResponse? = null
)
