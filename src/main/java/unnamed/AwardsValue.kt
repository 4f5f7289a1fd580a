package unnamed

import kotlinx.serialization.Serializable

/** The boolean answer of an awards action. */
@Serializable
data class AwardsValue(
    val value: Boolean? = null
)
