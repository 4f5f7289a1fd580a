package unnamed

import kotlinx.serialization.Serializable

/**
 * An OTP sent to the user: the reference to validate it with and its code. OtpResponse(response)
 * reads it from the body of an enableLogin answer.
 */
@Serializable
data class OtpResponse(
    val reference: String = "",
    val code: String = ""
) {
    companion object {
        operator fun invoke(response: EnableLoginResponse): OtpResponse =
            responseJson.decodeFromString(response.body)

        /** The OTP request's result: the login session it was sent in is the reference to validate it with. */
        operator fun invoke(result: OtpResult): OtpResponse = OtpResponse(reference = result.session, code = result.value)
    }
}
