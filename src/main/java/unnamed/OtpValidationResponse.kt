package unnamed

import kotlinx.serialization.Serializable

/** Response of validateotppuntoscolombia: the validated OTP or errors. */
@Serializable
data class OtpValidationResponse(
    val errors: List<ServiceError> = emptyList(),
    val otp: OtpResponse? = null
)
