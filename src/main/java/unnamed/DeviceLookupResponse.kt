package unnamed

import kotlinx.serialization.Serializable

/** Answer of the device lookup: the device when it is known. */
@Serializable
data class DeviceLookupResponse(
    val errors: List<ServiceError> = emptyList(),
    val device: DeviceResponse? = null
)
