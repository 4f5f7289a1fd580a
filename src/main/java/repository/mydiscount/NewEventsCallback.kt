/*
 * Traces and decodes a new-events reply, then passes NewEvents to success or, after closing the
 * client, a non-empty error list to failure.
 */
package repository.mydiscount

import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.NewEvents
import unnamed.NewEventsResponse
import unnamed.ServiceError

internal suspend fun MyDiscountRepository.getNewEventsCallback(
        enviroment: Environment,
        jsonResponse: String,
        api: HttpClient,
        success: (NewEvents) -> Unit,
        failure: (List<ServiceError>) -> Unit
) {
    tracer.print(enviroment, jsonResponse)
    val newEventsResponse = json.decodeFromString<NewEventsResponse>(jsonResponse)
    if (newEventsResponse.errors.isEmpty() && newEventsResponse.data != null) {
        // Success
        api.close()
        success(newEventsResponse.data!!)
    } else {
        // Failure
        try {
            api.close()
            // Empty errors imply null data here, so a single error is synthesized: List(1) { it+1
            // } is [1], hence code "1".
            if (newEventsResponse.errors.isEmpty()){
                failure(List(1) { it+1 }.map {
                    ServiceError(code = it.toString(), message = "Ha ocurrido un error con la conexión: isEmpty error")
                })
            } else{
                failure(newEventsResponse.errors)
            }
        } catch (e: Exception) {
            // If closing or failure throws, any message is traced and getGenericError(e) is
            // reported instead.
            e.message?.let { tracer.print(enviroment, it) }
            api.close()
            failure(getGenericError(e))
        }
    }
}
