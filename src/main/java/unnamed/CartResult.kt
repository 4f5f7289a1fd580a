package unnamed

import kotlinx.serialization.Serializable

/**
 * Answer of the cart service: the cart, or the errors. code is the HTTP-like status the repository
 * reports when the call itself fails (500/502); a decoded answer keeps 200.
 */
@Serializable
data class CartResult(
    val code: Int = 200,
    val errors: List<ServiceError> = emptyList(),
    val data: CartData? = null
)
