package unnamed

import kotlinx.serialization.Serializable

/** The answer of a delete: whether it was deleted. */
@Serializable
data class DeleteResponse(val errors: List<ServiceError> = emptyList(), val data: Boolean? = null)
