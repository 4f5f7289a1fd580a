package unnamed

import kotlinx.serialization.Serializable

/** Answer of the price checker's cities: its errors, or the cities with stores that check prices. */
@Serializable
data class CitiesResult(
    val errors: List<ServiceError> = emptyList(),
    val data: List<City>? = null
)
