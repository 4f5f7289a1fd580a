/*
 * Traces the raw reply, decodes it as a DateLoginResponse, closes the api client, and then passes
 * either the data or the error list to the matching callback.
 */
package repository.profile

import kotlinx.serialization.decodeFromString
import unnamed.ApiClient
import unnamed.DateLogin
import unnamed.DateLoginResponse
import unnamed.Environment
import unnamed.ResponseError

internal fun handleDateLoginResponse(
    repository: ProfileRepository,
    environment: Environment,
    jsonResponse: String,
    api: ApiClient,
    success: (DateLogin) -> Unit,
    failure: (List<ResponseError>) -> Unit,
) {
    repository.tracer.print(environment, jsonResponse)
    val response = repository.json.decodeFromString<DateLoginResponse>(jsonResponse)

    // Only the error list decides the branch here, unlike handlers that also require data to be
    // present.
    if (response.errors.isEmpty()) {
        api.close()
        success(response.data)
    } else {
        api.close()
        failure(response.errors)
    }
}
