package unnamed

import kotlinx.serialization.Serializable

/** The answer of getfamilygroup (also read as FamilyGroupbyResponse). */
@Serializable
data class FamilyGroupDetail(val errors: List<ServiceError> = emptyList(), val data: FamilyGroupby? = null)
