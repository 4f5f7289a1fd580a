/*
 * Same flow for ActiveEvent replies: the JSON is traced and decoded, the HTTP client closed, and
 * one of the two callbacks invoked.
 */
package repository.mydiscount

import unnamed.ActiveEvent
import unnamed.ActiveEventResponse
import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.ServiceError

internal suspend fun MyDiscountRepository.activeEventCallback(
        enviroment: Environment,
        jsonResponse: String,
        api: HttpClient,
        success: (ActiveEvent) -> Unit,
        failure: (List<ServiceError>) -> Unit
) {
    tracer.print(enviroment, jsonResponse)
    val activeEventResponse = json.decodeFromString<ActiveEventResponse>(jsonResponse)
    // Success needs both an empty error list and non-null data; otherwise failure gets the decoded
    // errors, possibly empty.
    if (activeEventResponse.errors.isEmpty() && activeEventResponse.data != null) {
        // Success
        api.close()
        success(activeEventResponse.data!!)
    } else {
        // Failure
        api.close()
        failure(activeEventResponse.errors)

    }
}
