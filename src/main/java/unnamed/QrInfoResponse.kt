package unnamed

import kotlinx.serialization.Serializable

/** Answer of getqrinfo: its HTTP-like code, payload and errors. */
@Serializable
data class QrInfoResponse(
    val code: Int = 200,
    val payload: QrInfoPayload? = null,
    val errors: List<ServiceError> = emptyList()
)
