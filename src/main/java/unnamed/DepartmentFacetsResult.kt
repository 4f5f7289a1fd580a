package unnamed

import kotlinx.serialization.Serializable

/** Reply of the department facets endpoint. */
@Serializable
data class DepartmentFacetsResult(
    val errors: List<ServiceError> = emptyList(),
    val facets: DepartmentFacets = DepartmentFacets()
)
