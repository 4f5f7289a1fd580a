package unnamed

import kotlinx.serialization.Serializable

/** The catalog tree: departments with their categories. */
@Serializable
data class DepartmentsAndCategories(
    val departments: List<CatalogCategory> = emptyList()
)
