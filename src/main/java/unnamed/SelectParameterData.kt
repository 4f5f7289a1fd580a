package unnamed

import kotlinx.serialization.Serializable

/** The awards parameters of a response. */
@Serializable
data class SelectParameterData(
    val parameters: List<SelectParameter>? = null
)
