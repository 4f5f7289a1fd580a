package unnamed

import kotlinx.serialization.Serializable

/** Answer of a card update. */
@Serializable
data class UpdateCardResponse(val result: String? = null, val errors: List<ServiceError> = emptyList())
