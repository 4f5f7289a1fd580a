/*
 * Decodes a one-time password reply and reports its Boolean result to success, or the reply's
 * errors to failure. The HTTP client is closed first on both paths.
 */
package repository.profile

import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.OtpPuntosResponse
import unnamed.ServiceError

internal fun ProfileRepository.handleOtpPuntosColombia(
    environment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (Boolean) -> Unit,
    failure: (List<ServiceError>) -> Unit
)
{
    tracer.print(environment, jsonResponse)

    val otpResponse: OtpPuntosResponse = json.decodeFromString<OtpPuntosResponse>(jsonResponse)

    if (otpResponse.errors.isEmpty() && otpResponse.data != null) {

        api.close()
        // Only the result flag of the data reaches the caller, and a false result still goes
        // through success.
        success(otpResponse.data.result)

    } else {

        api.close()
        failure(otpResponse.errors)
    }
}
