package unnamed

import kotlinx.serialization.Serializable

/** Body of getProductShortInfo: the products (plus) whose short info is read. */
@Serializable
data class GetProductShortInfoRequest(
    val plus: List<String> = emptyList()
)
