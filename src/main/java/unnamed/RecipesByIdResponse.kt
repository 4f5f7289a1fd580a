package unnamed

import kotlinx.serialization.Serializable

/** Response of the recipes by id: data, or errors. */
@Serializable
data class RecipesByIdResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: RecipeList? = null
)
