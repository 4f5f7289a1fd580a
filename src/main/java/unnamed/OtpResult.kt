package unnamed

import kotlinx.serialization.Serializable

/** Result of an OTP request: the value the service answered and the session it belongs to. */
@Serializable
data class OtpResult(
    val value: String = "",
    val session: String = ""
)
