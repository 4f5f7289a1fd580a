package unnamed

import kotlinx.serialization.Serializable

/** A shopping (wish) list of the user as the list screens show it. */
@Serializable
data class GetList(
    val id: String = "",
    val name: String = "",
    val productsQuantity: Int = 0
)
