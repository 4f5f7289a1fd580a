package unnamed

import kotlinx.serialization.Serializable

/**
 * Response of availablelocations: the city names (cities), or the cities of the delivery mode
 * (departments.cities), or errors.
 */
@Serializable
data class CitiesResponse(
    val errors: List<ServiceError> = emptyList(),
    val cities: List<String>? = null,
    val departments: Departments? = null
) {
    @Serializable
    data class Departments(
        val cities: List<City> = emptyList()
    )
}
