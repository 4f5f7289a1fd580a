package unnamed

import kotlinx.serialization.Serializable

/** Body of an OTP request: the enableLogin session and the email the code goes to. */
@Serializable
data class OtpRequest(
    val session: String,
    val email: String
)
