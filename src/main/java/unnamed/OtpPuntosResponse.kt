package unnamed

import kotlinx.serialization.Serializable

/** Response of getotppuntoscolombia: whether the OTP was sent (data.result), or errors. */
@Serializable
data class OtpPuntosResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: Data? = null
) {
    @Serializable
    data class Data(
        val result: Boolean = false
    )
}
