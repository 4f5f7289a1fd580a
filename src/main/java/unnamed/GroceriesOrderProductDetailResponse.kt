package unnamed

import kotlinx.serialization.Serializable

/** Response of GetGroceriesOrderProductDetail: the order's products or errors. */
@Serializable
data class GroceriesOrderProductDetailResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: List<Product>? = null
)
