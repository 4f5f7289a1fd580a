package unnamed

import kotlinx.serialization.Serializable

/** Reply of the departments-and-categories endpoint. */
@Serializable
data class DepartmentsAndCategoriesResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: DepartmentsAndCategories? = null
)
