/*
 * Traces, prints and decodes an events reply, then passes Events to success or, after closing the
 * client, a non-empty error list to failure.
 */
package repository.mydiscount

import unnamed.Environment
import unnamed.Events
import unnamed.EventsResponse
import io.ktor.client.HttpClient
import unnamed.ServiceError

internal suspend fun MyDiscountRepository.getEventsCallback(
        enviroment: Environment,
        jsonResponse: String,
        api: HttpClient,
        success: (Events) -> Unit,
        failure: (List<ServiceError>) -> Unit
) {
    tracer.print(enviroment, jsonResponse)
    print(jsonResponse)
    val eventsResponse =  json.decodeFromString<EventsResponse>(jsonResponse)
    if (eventsResponse.errors.isEmpty() && eventsResponse.data != null) {
        // Success
        api.close()
        success(eventsResponse.data!!)
    } else {
        // Failure
        try {
            api.close()
            // Empty errors here mean data was null: List(1) { it+1 } yields [1], so failure gets
            // one error with code "1".
            if (eventsResponse.errors.isEmpty()){
                failure(List(1) { it+1 }.map {
                    ServiceError(code = it.toString(), message = "Ha ocurrido un error con la conexión: isEmpty error")
                })
            } else{
                failure(eventsResponse.errors)
            }
        } catch (e: Exception) {
            // Exceptions from closing or from failure are traced and turned into
            // getGenericError(e).
            e.message?.let { tracer.print(enviroment, it) }
            api.close()
            failure(getGenericError(e))
        }
    }
}
