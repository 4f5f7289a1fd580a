package unnamed

import kotlinx.serialization.Serializable

/** The cards of a card list answer. */
@Serializable
data class CardList(val items: List<CardItem>? = null)
