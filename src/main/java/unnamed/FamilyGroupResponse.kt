package unnamed

import kotlinx.serialization.Serializable

/** The answer of a family group saved (also read as SaveFamilyGroupResponse). */
@Serializable
data class FamilyGroupResponse(val errors: List<ServiceError> = emptyList(), val data: FamilyGroupby? = null) {
    val result: FamilyGroupby? get() = data
}
