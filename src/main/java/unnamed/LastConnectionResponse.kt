package unnamed

import kotlinx.serialization.Serializable

/** Answer of getlastconnection. */
@Serializable
data class LastConnectionResponse(
    val data: LastConnection? = null,
    val errors: List<ServiceError> = emptyList()
)
