/*
 * Decodes a raw sites JSON reply, closes the HTTP client, and then gives the site list unchanged
 * to success or the error list to failure.
 */
package repository.turn

import kotlinx.serialization.decodeFromString
import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.ServiceError
import unnamed.Site
import unnamed.SitesResponse

internal class SitesHandler constructor(
    private val repository: TurnRepository,
    private val environment: Environment,
    private val jsonResponse: String,
    private val api: HttpClient,
    private val failure: (List<ServiceError>) -> Unit,
    private val success: (List<Site>) -> Unit,
) {

    fun execute() {
        repository.tracer.print(environment, jsonResponse)
        val response: SitesResponse = repository.json.decodeFromString(jsonResponse)

        if (response.errors.isEmpty() && response.data != null) {
            api.close()
            // A null sites list calls neither callback, while an empty list still reaches success.
            response.data.sites?.let(success)
        } else {
            api.close()
            failure(response.errors)
        }
    }

}
