package unnamed

import kotlinx.serialization.Serializable

/** One store, with its opening hours. */
@Serializable
data class DependencyById(
    val code: String = "",
    val name: String = "",
    val address: String? = null,
    val schedule: String? = null
)
