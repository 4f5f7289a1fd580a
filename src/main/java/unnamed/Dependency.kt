package unnamed

import kotlinx.serialization.Serializable

/** A store (dependency) of a city, at the coordinates the service gives. */
@Serializable
data class Dependency(
    val code: String = "",
    val name: String = "",
    val address: String? = null,
    val latitude: Double = 0.0,
    val longitude: Double = 0.0
)
