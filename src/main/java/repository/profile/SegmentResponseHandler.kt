/*
 * Traces the raw reply, decodes it as a SegmentResponse, closes the api client, and hands the
 * segment data or the error list to the matching callback.
 */
package repository.profile

import kotlinx.serialization.decodeFromString
import unnamed.ApiClient
import unnamed.Environment
import unnamed.ResponseError
import unnamed.SegmentData
import unnamed.SegmentResponse

internal fun handleSegmentResponse(
    repository: ProfileRepository,
    environment: Environment,
    jsonResponse: String,
    api: ApiClient,
    success: (SegmentData) -> Unit,
    failure: (List<ResponseError>) -> Unit,
) {
    repository.tracer.print(environment, jsonResponse)
    val response = repository.json.decodeFromString<SegmentResponse>(jsonResponse)

    // The branch depends only on whether any errors came back, and data is forwarded unchecked.
    if (response.errors.isEmpty()) {
        api.close()
        success(response.data)
    } else {
        api.close()
        failure(response.errors)
    }
}
