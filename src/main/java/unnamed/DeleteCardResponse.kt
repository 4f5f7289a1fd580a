package unnamed

import kotlinx.serialization.Serializable

/** Answer of a card removal. */
@Serializable
data class DeleteCardResponse(val statusCode: Int = 0, val errors: List<ServiceError> = emptyList())
