package unnamed

import kotlinx.serialization.Serializable

/** Reply of the brand products endpoint: the products, or the errors. */
@Serializable
data class BrandProductsResponse(
    val errors: List<ServiceError> = emptyList(),
    val products: List<Product> = emptyList()
)
