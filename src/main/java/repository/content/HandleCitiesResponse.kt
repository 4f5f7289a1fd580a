/*
 * Decodes a cities reply without tracing it, closes the client, and reports the city names or the
 * errors.
 */
package repository.content

import io.ktor.client.HttpClient
import unnamed.ServiceError
import unnamed.CitiesResponse

fun ContentRepository.handleCitiesResponse(
    jsonResponse: String,
    api: HttpClient,
    success: (List<String>) -> Unit,
    failure: (List<ServiceError>) -> Unit
) {
    val response = this.json.decodeFromString<CitiesResponse>(jsonResponse)
    // A null or empty city list counts as failure even when no errors came back, so failure may
    // receive an empty list.
    when (response.cities != null && response.cities.isNotEmpty()) {
        true -> {
            api.close()
            success(response.cities)
        }
        false -> {
            api.close()
            failure(response.errors)
        }
    }
}
