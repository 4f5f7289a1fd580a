/*
 * Traces the raw reply, decodes it as an AcceptancePushResponse, then closes the api client before
 * invoking exactly one of the two callbacks.
 */
package repository.profile

import kotlinx.serialization.decodeFromString
import unnamed.AcceptancePush
import unnamed.AcceptancePushResponse
import unnamed.ApiClient
import unnamed.Environment
import unnamed.ResponseError

internal fun handleAcceptancePushResponse(
    repository: ProfileRepository,
    environment: Environment,
    jsonResponse: String,
    api: ApiClient,
    success: (AcceptancePush) -> Unit,
    failure: (List<ResponseError>) -> Unit,
) {
    repository.tracer.print(environment, jsonResponse)
    val response = repository.json.decodeFromString<AcceptancePushResponse>(jsonResponse)

    // Success needs both an empty error list and non-null data, so a reply with no errors but no
    // data still reaches failure with an empty list.
    if (response.errors.isEmpty() && response.data != null) {
        api.close()
        success(response.data)
    } else {
        api.close()
        failure(response.errors)
    }
}
