package unnamed

import kotlinx.serialization.Serializable

/** Response of awards/goalsquery; status 400 means the customer has no goals. */
@Serializable
data class GoalsQueryResponse(
    val status: Int = 0,
    val errors: List<ServiceError> = emptyList(),
    val data: GoalsData? = null
)
