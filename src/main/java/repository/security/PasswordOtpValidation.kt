/*
 * Handles the password OTP reply the same way as the plain OTP reply: the JSON is passed to
 * tracer.print with the environment, decoded as OtpValidationResponse, the client closed, and one
 * callback called.
 */
package repository.security

import kotlinx.serialization.decodeFromString
import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.OtpResult
import unnamed.OtpValidationResponse
import unnamed.ServiceError

fun SecurityRepository.handlePasswordOtpValidation(
    environment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (OtpResult) -> Unit,
    failure: (List<ServiceError>) -> Unit
) {
    tracer.print(environment, jsonResponse)
    val response = json.decodeFromString<OtpValidationResponse>(jsonResponse)
    val result = response.result

    // A null result with no errors is not treated as success and goes to failure with an empty
    // list.
    if (response.errors.isEmpty() && result != null) {
        api.close()
        success(result)
    } else {
        // api is closed on both branches ahead of the callback.
        api.close()
        failure(response.errors)
    }
}
