/*
 * Handles a raw create-ticket JSON reply: it is traced, decoded into CreateTicketResponse, the
 * HTTP client is closed, and then the decoded TicketResponse or the error list goes to the
 * matching callback.
 */
package repository.turn

import kotlinx.serialization.decodeFromString
import unnamed.CreateTicketResponse
import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.ServiceError
import unnamed.TicketResponse

internal class CreateTicketHandler constructor(
    private val repository: TurnRepository,
    private val environment: Environment,
    private val jsonResponse: String,
    private val api: HttpClient,
    private val success: (TicketResponse) -> Unit,
    private val failure: (List<ServiceError>) -> Unit,
) {

    fun execute() {
        repository.tracer.print(environment, jsonResponse)
        val response: CreateTicketResponse = repository.json.decodeFromString(jsonResponse)

        // A reply with null data and no errors also takes the failure path, and failure then
        // receives an empty list.
        if (response.errors.isEmpty() && response.data != null) {
            api.close()
            success(response.data)
        } else {
            api.close()
            failure(response.errors)
        }
    }

}
