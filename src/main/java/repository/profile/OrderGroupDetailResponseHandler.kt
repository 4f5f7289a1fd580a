/*
 * Traces and decodes an order-group detail reply and closes the api client on every path,
 * including a decoding exception. It then calls success with the detail or failure with the items
 * list and the response code.
 */
package repository.profile

import kotlinx.serialization.decodeFromString
import unnamed.ApiClient
import unnamed.Environment
import unnamed.OrderGroupDetail
import unnamed.OrderGroupDetailResponse
import unnamed.ResponseError

internal fun handleOrderGroupDetailResponse(
    repository: ProfileRepository,
    environment: Environment,
    jsonResponse: String,
    api: ApiClient,
    success: (OrderGroupDetail) -> Unit,
    failure: (List<ResponseError>, Int) -> Unit,
) {
    repository.tracer.print(environment, jsonResponse)
    // If parsing fails, the client is closed before rethrowing, so the caller still receives the
    // original exception.
    val response = try {
        repository.json.decodeFromString<OrderGroupDetailResponse>(jsonResponse)
    } catch (e: Exception) {
        api.close()
        throw e
    }

    // Success requires an empty items list and a non-null detail.
    if (response.items.isEmpty() && response.detail != null) {
        api.close()
        success(response.detail)
    } else {
        api.close()
        failure(response.items, response.code)
    }
}
