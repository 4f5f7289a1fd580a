package unnamed

import kotlinx.serialization.Serializable

/** Response of ProductsOffers. */
@Serializable
data class ProductsOffersResponse(
    val code: Int = 0,
    val errors: List<ServiceError> = emptyList(),
    val offers: List<ProductOffer> = emptyList()
)
