package unnamed

import kotlinx.serialization.Serializable

/** Body of ProductsOffers: the customer's document (its type rewritten to the service's code) and the products priced. */
@Serializable
data class ProductsOffersRequest(
    var documentType: String = "",
    val documentNumber: String = "",
    val storeId: String = "",
    val plus: List<String> = emptyList()
)
