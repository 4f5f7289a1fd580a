package unnamed

import kotlinx.serialization.Serializable

/** Body of the create-list request. */
@Serializable
data class AddListRequest(
    val name: String = "",
    val products: List<String> = emptyList()
)
