package unnamed

import kotlinx.serialization.Serializable

/** Answer of the SOAT consult: the certificate as a Base64 image. */
@Serializable
data class SoatResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: String? = null
)
