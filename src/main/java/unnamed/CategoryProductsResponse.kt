package unnamed

import kotlinx.serialization.Serializable

/** Reply of the category search: a page of products, or the errors. */
@Serializable
data class CategoryProductsResponse(
    val errors: List<ServiceError> = emptyList(),
    val categoryProducts: CategoryProducts? = null
)
