package unnamed

import kotlinx.serialization.Serializable

/** Body of awards/goalsquery: the customer whose goals are listed. */
@Serializable
data class GoalsQueryRequest(
    val documentNumber: String = ""
)
