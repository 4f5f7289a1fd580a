package unnamed

import kotlinx.serialization.Serializable

/** A geocoding response: the geocoded address or errors. */
@Serializable
data class GeoCoordinatesResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: GeoAddress = GeoAddress()
)
