package unnamed

import kotlinx.serialization.Serializable

/** The recipe categories. */
@Serializable
data class CategorysRecipes(
    val categories: List<String> = emptyList()
)
