package unnamed

import kotlinx.serialization.Serializable

/** Body of the update-list requests: the list, its new name and products. */
@Serializable
data class UpdateListRequest(
    val id: String = "",
    val name: String? = null,
    val products: List<String> = emptyList()
)
