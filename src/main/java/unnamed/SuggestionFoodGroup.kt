package unnamed

import kotlinx.serialization.Serializable

/** A food group's detail for a range: what it is, what to do, and the products suggested. */
@Serializable
data class SuggestionFoodGroup(
    val idFoodGroup: String = "",
    val idRange: String = "",
    val name: String = "",
    val rangeName: String = "",
    val description: String = "",
    val recommendation: String = "",
    val suggestions: List<FoodSuggestion> = emptyList()
)
