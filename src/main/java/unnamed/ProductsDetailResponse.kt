package unnamed

import kotlinx.serialization.Serializable

/** Reply of the products-detail endpoint: the products under "data", or the errors. */
@Serializable
data class ProductsDetailResponse(
    @kotlinx.serialization.SerialName("errors")
    val error: List<ServiceError> = emptyList(),
    @kotlinx.serialization.SerialName("data")
    val catalogResult: List<Product>? = null
)
