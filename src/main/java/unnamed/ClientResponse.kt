package unnamed

import kotlinx.serialization.Serializable

/** The answer of getclient (also read as ClientByIdResponse). */
@Serializable
data class ClientResponse(val errors: List<ServiceError> = emptyList(), val data: ClientById? = null)
