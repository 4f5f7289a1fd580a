package unnamed

import kotlinx.serialization.Serializable

/** The products the user usually orders, and when the service computed them (date). */
@Serializable
data class UsualOrderResponse(
    val date: String? = null,
    val products: List<Product> = emptyList()
)
