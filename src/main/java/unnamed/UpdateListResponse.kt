package unnamed

import kotlinx.serialization.Serializable

/** The list as it stands after an update. */
@Serializable
data class UpdateListResponse(
    val id: String = "",
    val name: String = "",
    val productsQuantity: Int = 0
)
