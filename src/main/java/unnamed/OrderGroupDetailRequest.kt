package unnamed

import kotlinx.serialization.Serializable

/** The order group whose detail is asked for. */
@Serializable
data class OrderGroupDetailRequest(
    val orderGroupId: String = ""
)
