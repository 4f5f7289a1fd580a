package unnamed

import kotlinx.serialization.Serializable

/** Body of the device registration and update: the device and the push token it is reached by. */
@Serializable
data class DeviceRequest(
    val companyId: String = "",
    val deviceId: String = "",
    val token: String = "",
    val platform: String = "android",
    val documentNumber: String = ""
)
