package unnamed

import kotlinx.serialization.Serializable

/** Body of the dispatch conditions request: delivery or pickup of quantity of an item at a place. */
@Serializable
data class DispatchConditionsRequest(
    val isDelivery: Boolean,
    val skuId: String,
    val quantity: Int,
    val sellerId: String,
    val geoCoordinates: List<Double>
)
