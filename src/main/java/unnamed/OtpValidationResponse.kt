package unnamed

import kotlinx.serialization.Serializable

/**
 * Answer of an OTP validation (validateOtp, validatePassword): the errors, the OTP result, and the
 * session it opens (auth status and cookie, tokens, expiry, user), or the validated Puntos Colombia
 * OTP. OtpValidationResponse(text)
 * decodes a raw body.
 */
@Serializable
data class OtpValidationResponse(
    val errors: List<ServiceError> = emptyList(),
    val result: OtpResult? = null,
    val authStatus: String = "",
    val authCookie: AuthCookie = AuthCookie(),
    val cookie: AuthCookie = AuthCookie(),
    val token: String = "",
    val tokenType: String = "",
    val scope: String = "",
    val expiresIn: Long = 0,
    val userId: String = "",
    val otp: OtpResponse? = null
) {
    companion object {
        operator fun invoke(text: String): OtpValidationResponse = responseJson.decodeFromString(text)
    }
}
