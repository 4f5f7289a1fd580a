/*
 * Logs the raw JSON through repository.tracer, decodes it as an AcceptTermsResponse, closes api,
 * then calls success or failure.
 */
package repository.smileid

import kotlinx.serialization.decodeFromString
import unnamed.AcceptTermsResponse
import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.ServiceError

internal fun handleAcceptTerms(
    repository: SmileIdRepository,
    enviroment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (Boolean) -> Unit,
    failure: (List<ServiceError>) -> Unit
) {
    repository.tracer.print(enviroment, jsonResponse)
    val parsedResponse =
        repository.json.decodeFromString<AcceptTermsResponse>(jsonResponse)
    if (parsedResponse.errors.isEmpty()) {
        api.close()
        // An error-free body whose statusCode is not 200 still goes to success, as false, and not
        // to failure.
        success(parsedResponse.statusCode == 200)
    } else {
        api.close()
        failure(parsedResponse.errors)
    }
}
