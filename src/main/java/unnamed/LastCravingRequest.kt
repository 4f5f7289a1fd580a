package unnamed

import kotlinx.serialization.Serializable

/** Body of the last-craving request: the customer and what the cart holds. */
@Serializable
data class LastCravingRequest(
    val customerId: String,
    val itemsInCart: List<String>
)
