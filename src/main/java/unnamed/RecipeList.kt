package unnamed

import kotlinx.serialization.Serializable

/** A list of recipes. */
@Serializable
data class RecipeList(
    val recipes: List<Recipe> = emptyList()
)
