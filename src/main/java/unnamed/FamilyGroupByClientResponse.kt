/*
 * Decoded answer holding the service errors, or a FamilyGroupby under data.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class FamilyGroupByClientResponse(val errors: List<ServiceError> = emptyList(), val data: FamilyGroupby? = null)
