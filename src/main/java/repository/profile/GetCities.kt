/*
 * Prints and decodes a cities reply, closes the client, and delivers only the flat city list held
 * under departments, or the errors.
 */
package repository.profile

import io.ktor.client.HttpClient
import kotlinx.serialization.decodeFromString
import unnamed.CitiesResponse
import unnamed.City
import unnamed.Environment
import unnamed.ServiceError

internal suspend fun ProfileRepository.getCities(
    enviroment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (List<City>) -> Unit,
    failure: (List<ServiceError>) -> Unit,
) {
    tracer.print(enviroment, jsonResponse)
    val response = json.decodeFromString<CitiesResponse>(jsonResponse)
    // A null departments object with no errors still goes to failure, carrying an empty list.
    if (response.errors.isEmpty() && response.departments != null) {
        api.close()
        success(response.departments.cities)
    } else {
        api.close()
        failure(response.errors)
    }
}
