package unnamed

import kotlinx.serialization.Serializable

/** A family relationship a member may have. */
@Serializable
data class RelationShip(
    val id: String = "",
    val name: String = "",
    val description: String = "",
    val urlImageActive: String = "",
    val urlImageDisabled: String = ""
)
