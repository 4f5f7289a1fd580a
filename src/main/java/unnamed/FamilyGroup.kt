package unnamed

import kotlinx.serialization.Serializable

/** A member of the client's family group. */
@Serializable
data class FamilyGroup(
    val id: String? = null,
    val name: String = "",
    val relationshipId: String = "",
    val birthDate: String = "",
    val gender: String = ""
)
