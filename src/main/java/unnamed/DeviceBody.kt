package unnamed

import kotlinx.serialization.Serializable

/** Body of the device lookup: the company and the device id. */
@Serializable
data class DeviceBody(
    val companyId: String = "",
    val deviceId: String = ""
)
