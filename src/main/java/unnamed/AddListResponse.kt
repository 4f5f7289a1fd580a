package unnamed

import kotlinx.serialization.Serializable

/** The list created by an add-list request. */
@Serializable
data class AddListResponse(
    val id: String = "",
    val name: String = ""
)
