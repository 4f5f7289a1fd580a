/*
 * Wraps the relationships list; it is empty when the field is absent.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class RelationShips(val relationships: List<RelationShip> = emptyList())
