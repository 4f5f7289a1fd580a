package unnamed

import kotlinx.serialization.Serializable

/** An OTP the service accepted: the reference it is known by and its code. */
@Serializable
data class OtpResponse(
    val reference: String = "",
    val code: String = ""
)
