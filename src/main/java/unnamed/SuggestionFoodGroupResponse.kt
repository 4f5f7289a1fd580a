/*
 * Holds a food group's detail or the errors; result returns data unchanged.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class SuggestionFoodGroupResponse(val errors: List<ServiceError> = emptyList(), val data: SuggestionFoodGroup? = null) {
    val result: SuggestionFoodGroup? get() = data
}
