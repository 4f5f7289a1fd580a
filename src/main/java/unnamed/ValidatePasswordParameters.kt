package unnamed

import kotlinx.serialization.Serializable

/** Body of validatePassword: the OTP, the user and the new password twice. */
@Serializable
data class ValidatePasswordParameters(
    val otp: String,
    val userName: String,
    val confirmPassword: String,
    val newPassword: String
)
