package unnamed

import kotlinx.serialization.Serializable

/** Reply of the product detail endpoint. */
@Serializable
data class ProductDetailResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: ProductDetail? = null
)
