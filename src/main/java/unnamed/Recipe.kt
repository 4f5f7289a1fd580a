package unnamed

import kotlinx.serialization.Serializable

/** A recipe (by id, of the day), or a page of them (recipes, by category) in recipes. */
@Serializable
data class Recipe(
    val id: String? = null,
    val name: String? = null,
    val category: String? = null,
    val image: String? = null,
    val ingredients: List<String> = emptyList(),
    val recipes: List<Recipe> = emptyList()
)
