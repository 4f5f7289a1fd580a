/*
 * Logs a raw cancel-ticket JSON reply through the repository tracer, decodes it with the
 * repository's shared json, closes the HTTP client, and then passes the decoded data to success or
 * the error list to failure.
 */
package repository.turn

import kotlinx.serialization.decodeFromString
import unnamed.CancelTicketResponse
import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.ServiceError

internal class CancelTicketHandler constructor(
    private val repository: TurnRepository,
    private val environment: Environment,
    private val jsonResponse: String,
    private val api: HttpClient,
    private val success: (Boolean) -> Unit,
    private val failure: (List<ServiceError>) -> Unit,
) {

    fun execute() {
        repository.tracer.print(environment, jsonResponse)
        val response: CancelTicketResponse = repository.json.decodeFromString(jsonResponse)

        // Success needs both an empty error list and non-null data, so a reply that carries data
        // and errors together goes to failure.
        if (response.errors.isEmpty() && response.data != null) {
            api.close()
            success(response.data)
        } else {
            api.close()
            failure(response.errors)
        }
    }

}
