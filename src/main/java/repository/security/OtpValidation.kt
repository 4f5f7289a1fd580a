/*
 * Decodes an OTP validation reply from its JSON text with the repository's json instance, closes
 * the HTTP client, then hands either the decoded result to success or the error list to failure.
 */
package repository.security

import kotlinx.serialization.decodeFromString
import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.OtpResult
import unnamed.OtpValidationResponse
import unnamed.ServiceError

fun SecurityRepository.handleOtpValidation(
    environment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (OtpResult) -> Unit,
    failure: (List<ServiceError>) -> Unit
) {
    tracer.print(environment, jsonResponse)
    val response = json.decodeFromString<OtpValidationResponse>(jsonResponse)
    val result = response.result

    // Success needs both an empty error list and a non-null result, so a reply with no errors and
    // no result still reaches failure, with an empty list.
    if (response.errors.isEmpty() && result != null) {
        // The client is closed before either callback runs, so callbacks must not reuse api.
        api.close()
        success(result)
    } else {
        api.close()
        failure(response.errors)
    }
}
