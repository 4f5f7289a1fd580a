package unnamed

import kotlinx.serialization.Serializable

/** A page of the favourite products of a shopper. */
@Serializable
data class ProductFavoriteResponse(
    val shopperId: String = "",
    val total: Int = 0,
    val products: List<Product> = emptyList()
)
