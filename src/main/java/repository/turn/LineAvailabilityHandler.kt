/*
 * Decodes a raw line-availability JSON reply, closes the HTTP client, and then passes the list of
 * lines to success or the error list to failure.
 */
package repository.turn

import kotlinx.serialization.decodeFromString
import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.LineAvailability
import unnamed.LineAvailabilityResponse
import unnamed.ServiceError

internal class LineAvailabilityHandler constructor(
    private val repository: TurnRepository,
    private val environment: Environment,
    private val jsonResponse: String,
    private val api: HttpClient,
    private val failure: (List<ServiceError>) -> Unit,
    private val success: (List<LineAvailability>) -> Unit,
) {

    fun execute() {
        repository.tracer.print(environment, jsonResponse)
        val response: LineAvailabilityResponse = repository.json.decodeFromString(jsonResponse)

        if (response.errors.isEmpty() && response.data != null) {
            api.close()
            // When data is present but lines is null, neither callback runs, although the client
            // has already been closed.
            response.data.lines?.let(success)
        } else {
            api.close()
            failure(response.errors)
        }
    }

}
