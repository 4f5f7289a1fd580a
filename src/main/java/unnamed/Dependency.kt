package unnamed

import kotlinx.serialization.Serializable

/** A store (dependency) of a city. */
@Serializable
data class Dependency(
    val code: String = "",
    val name: String = "",
    val address: String? = null
)
