/*
 * Errors plus relationships; a missing result becomes an empty wrapper.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class RelationShipsResponse(val errors: List<ServiceError> = emptyList(), val result: RelationShips = RelationShips())
