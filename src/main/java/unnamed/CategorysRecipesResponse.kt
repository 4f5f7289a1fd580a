package unnamed

import kotlinx.serialization.Serializable

/** Response of the recipe categories: data, or errors. */
@Serializable
data class CategorysRecipesResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: CategorysRecipes? = null
)
