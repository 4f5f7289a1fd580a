package unnamed

import kotlinx.serialization.Serializable

/** Answer of the card list. */
@Serializable
data class CardListResponse(val data: CardList? = null, val errors: List<ServiceError> = emptyList())
