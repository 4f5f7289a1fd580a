/*
 * Handles a ticket-status reply the same way: it logs the reply via the tracer, decodes a
 * TicketStatusResponse with the shared Json, closes the client, then calls one callback.
 */
package repository.turn

import kotlinx.serialization.decodeFromString
import unnamed.Environment
import io.ktor.client.HttpClient
import kotlinx.serialization.json.Json
import unnamed.ServiceError
import unnamed.TicketStatus
import unnamed.TicketStatusResponse

open class StatusTicketResponse(
    private val trepository: TurnRepository,
    private val enviroment: Environment
) {

    suspend fun processResponse(
        jsonResponse: String,
        api: HttpClient,
        success: (response: TicketStatus) -> Unit,
        failure: (errors: List<ServiceError>) -> Unit
    ) {
        trepository.tracer.print(enviroment, jsonResponse)
        val json: Json = trepository.json
        val deviceList: TicketStatusResponse = json.decodeFromString<TicketStatusResponse>(jsonResponse)
        // Only the unwrapped result reaches success, so the !! below depends on this null check. A
        // null result with no errors calls failure with an empty list.
        if (deviceList.errors.isEmpty() && deviceList.result != null) {
            api.close()
            success(deviceList.result!!)
        } else {
            api.close()
            failure(deviceList.errors)
        }

    }

}
