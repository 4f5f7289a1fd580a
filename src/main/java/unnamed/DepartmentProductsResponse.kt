package unnamed

import kotlinx.serialization.Serializable

/** Reply of the department products endpoint. */
@Serializable
data class DepartmentProductsResponse(
    val errors: List<ServiceError> = emptyList(),
    val products: List<Product> = emptyList()
)
