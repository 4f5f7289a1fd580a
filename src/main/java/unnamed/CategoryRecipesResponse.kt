package unnamed

import kotlinx.serialization.Serializable

/** Response of the recipes of a category: data, or errors. */
@Serializable
data class CategoryRecipesResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: RecipeList? = null
)
