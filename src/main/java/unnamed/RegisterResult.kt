package unnamed

import kotlinx.serialization.Serializable

/** Answer of the device registration. */
@Serializable
data class RegisterResult(
    val errors: List<ServiceError> = emptyList(),
    val result: String? = null,
    val deviceId: String? = null
)
