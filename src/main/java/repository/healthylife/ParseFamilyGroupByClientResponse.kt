/*
 * Decodes the family-group-by-client reply into FamilyGroupByClientResponse and passes its data to
 * success or its errors to failure; FamilyGroupByClient is an alias of FamilyGroupby.
 */
package repository.healthylife

import kotlinx.serialization.decodeFromString
import unnamed.Environment
import unnamed.FamilyGroupby as FamilyGroupByClient
import unnamed.FamilyGroupByClientResponse
import io.ktor.client.HttpClient
import unnamed.ServiceError

private fun HealthyLifeRepository.parseFamilyGroupByClientResponse(
    enviroment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (FamilyGroupByClient) -> Unit,
    failure: (List<ServiceError>) -> Unit,
) {
    tracer.print(enviroment, jsonResponse)
    // Catching Throwable means the HttpClient is closed before rethrowing when decoding raises an
    // Error, not just an Exception.
    val response: FamilyGroupByClientResponse = try {
        json.decodeFromString<FamilyGroupByClientResponse>(jsonResponse)
    } catch (e: Throwable) {
        api.close()
        throw e
    }
    if (response.errors.isEmpty() && response.data != null) {
        api.close()
        success(response.data)
    } else {
        api.close()
        failure(response.errors)
    }
}
