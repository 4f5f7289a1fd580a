package unnamed

import kotlinx.serialization.Serializable

/** A client's family group: its id, the client and its members (also read as FamilyGroupByClient, SaveFamilyGroup). */
@Serializable
data class FamilyGroupby(
    val id: String = "",
    val clientId: String = "",
    val members: List<FamilyGroup> = emptyList()
)
