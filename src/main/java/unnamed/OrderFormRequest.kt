package unnamed

import kotlinx.serialization.Serializable

/** Body of syncorderform: the order form and whether prices with exceptions are wanted. */
@Serializable
data class OrderFormRequest(
    val orderFormLocal: OrderFormLocal? = null,
    val needWithExceptionPrice: Boolean = false
)
