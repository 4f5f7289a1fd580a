package unnamed

import kotlinx.serialization.Serializable

/** Body of validateOtp: the phone the code went to, the code typed, and the OTP's reference. */
@Serializable
data class ValidateOtpRequest(
    val phone: String,
    val otp: String,
    val reference: String
)
