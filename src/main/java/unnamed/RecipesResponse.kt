package unnamed

import kotlinx.serialization.Serializable

/** Response of the recipe services: recipe, or errors. */
@Serializable
data class RecipesResponse(
    val errors: List<ServiceError> = emptyList(),
    val recipe: Recipe? = null
)
