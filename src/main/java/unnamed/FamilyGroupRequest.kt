package unnamed

import kotlinx.serialization.Serializable

/** A family group saved for the client with that document. */
@Serializable
data class FamilyGroupRequest(
    val documentType: Int = 0,
    val documentNumber: String = "",
    val members: List<FamilyGroup> = emptyList()
)
