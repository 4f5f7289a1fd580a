package unnamed

import kotlinx.serialization.Serializable

/** The wallet identifiers sent with an OTP request: their type and value. */
@Serializable
data class OtpIdentifiersRequest(val type: String, val value: String)
