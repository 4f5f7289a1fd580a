package unnamed

import kotlinx.serialization.Serializable

/** A product suggested for a food group. */
@Serializable
data class FoodSuggestion(val plu: String = "", val name: String = "", val image: String = "")
