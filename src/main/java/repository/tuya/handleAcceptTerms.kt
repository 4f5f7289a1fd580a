/*
 * Decodes an accept-terms JSON body, closes the HTTP client, then calls success with the data or
 * failure with the errors.
 */
package repository.tuya

import unnamed.AcceptTermsResponse
import unnamed.AcceptTermsResult
import io.ktor.client.HttpClient
import unnamed.ServiceError

internal fun TuyaRepository.handleAcceptTerms(
    jsonResponse: String,
    api: HttpClient,
    success: (AcceptTermsResult) -> Unit,
    failure: (List<ServiceError>?) -> Unit
) {
    val response: AcceptTermsResponse = json.let {
        it.decodeFromString<AcceptTermsResponse>(jsonResponse)
    }
    val resultData = response.data
    when {
        // Errors is nullable in this response type, so failure can get null when only the data is
        // missing.
        response.errors != null && response.errors.any() ||
                resultData == null -> {
            api.close()
            failure(response.errors)
        }
        else -> {
            api.close()
            success(resultData)
        }
    }
}
