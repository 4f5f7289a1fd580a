package unnamed

import kotlinx.serialization.Serializable

/** The push-notification topics a device is subscribed to. */
@Serializable
data class Topics(
    val topics: List<String> = emptyList()
)
