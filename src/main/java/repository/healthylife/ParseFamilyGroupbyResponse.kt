/*
 * Decodes a family-group detail reply, imported as FamilyGroupbyResponse, and hands its
 * FamilyGroupby data to success or its errors to failure after closing the HttpClient.
 */
package repository.healthylife

import kotlinx.serialization.decodeFromString
import unnamed.Environment
import unnamed.FamilyGroupby
import unnamed.FamilyGroupDetail as FamilyGroupbyResponse
import io.ktor.client.HttpClient
import unnamed.ServiceError

private fun HealthyLifeRepository.parseFamilyGroupbyResponse(
    enviroment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (FamilyGroupby) -> Unit,
    failure: (List<ServiceError>) -> Unit,
) {
    // Tracing comes before decoding, so tracer receives the raw text even for replies that fail to
    // parse.
    tracer.print(enviroment, jsonResponse)
    val response: FamilyGroupbyResponse = try {
        json.decodeFromString<FamilyGroupbyResponse>(jsonResponse)
    } catch (e: Exception) {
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
