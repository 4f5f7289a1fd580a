package unnamed

import kotlinx.serialization.Serializable

/** Reply of a product list endpoint (category, collection): the products, or the errors. */
@Serializable
data class ProductsResponse(
    val errors: List<ServiceError> = emptyList(),
    val products: List<Product> = emptyList()
)
