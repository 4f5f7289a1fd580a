/*
 * Traces and decodes a topics reply and closes the api client before calling success with the
 * topics or failure with the errors.
 */
package repository.profile

import kotlinx.serialization.decodeFromString
import unnamed.ApiClient
import unnamed.Environment
import unnamed.ResponseError
import unnamed.Topics
import unnamed.TopicsResponse

internal fun handleTopicsResponse(
    repository: ProfileRepository,
    environment: Environment,
    jsonResponse: String,
    api: ApiClient,
    success: (Topics) -> Unit,
    failure: (List<ResponseError>) -> Unit,
) {
    repository.tracer.print(environment, jsonResponse)
    val response = repository.json.decodeFromString<TopicsResponse>(jsonResponse)

    // A missing errors field counts as no errors, so the call succeeds whenever topics is also
    // present.
    val errors = response.errors ?: emptyList()
    if (errors.isEmpty() && response.topics != null) {
        api.close()
        success(response.topics)
    } else {
        api.close()
        // The null fallback is repeated here, so failure always receives a list, which is empty
        // when only topics was missing.
        failure(response.errors ?: emptyList())
    }
}
