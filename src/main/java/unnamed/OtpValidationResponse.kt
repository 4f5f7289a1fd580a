package unnamed

import kotlinx.serialization.Serializable

/**
 * Answer of an OTP validation (validateOtp, validatePassword): the errors, the OTP result, and the
 * session it opens (auth status and cookie, tokens, expiry, user). OtpValidationResponse(text)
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
    val userId: String = ""
) {
    companion object {
        operator fun invoke(text: String): OtpValidationResponse = responseJson.decodeFromString(text)
    }
}
