package unnamed

import kotlinx.serialization.Serializable

/** A registered device. */
@Serializable
data class DeviceResponse(
    val deviceId: String = ""
)
