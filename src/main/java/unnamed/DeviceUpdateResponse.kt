package unnamed

import kotlinx.serialization.Serializable

/** Answer of the device update. */
@Serializable
data class DeviceUpdateResponse(
    val errors: List<ServiceError> = emptyList(),
    val result: DeviceResponse = DeviceResponse()
)
