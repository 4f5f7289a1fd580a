package unnamed

import kotlinx.serialization.Serializable

/** Reply of the products-detail endpoint: the products under "data", or the errors. */
@Serializable
data class ProductsDetailResponse(
    @kotlinx.serialization.SerialName("errors")
    val error: List<ServiceError> = emptyList(),
    @kotlinx.serialization.SerialName("data")
    val catalogResult: List<Product>? = null
) {
    /** The same reply under the names the products-detail handler reads. */
    @kotlinx.serialization.Transient
    val errors: List<ServiceError> = error

    @kotlinx.serialization.Transient
    val products: List<Product> = catalogResult.orEmpty()
}
