package unnamed

import kotlinx.serialization.Serializable

/** Reply of the subcategory products endpoint. */
@Serializable
data class SubCategoryProductsResponse(
    val errors: List<ServiceError> = emptyList(),
    val products: List<Product> = emptyList()
)
