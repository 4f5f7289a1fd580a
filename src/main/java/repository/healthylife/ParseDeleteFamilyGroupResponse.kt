/*
 * Handles the family-group delete reply with the same DeleteResponse type and the same flow:
 * trace, decode, close the HttpClient, then report the Boolean or the errors.
 */
package repository.healthylife

import kotlinx.serialization.decodeFromString
import unnamed.DeleteResponse
import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.ServiceError

private fun HealthyLifeRepository.parseDeleteFamilyGroupResponse(
    enviroment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (Boolean) -> Unit,
    failure: (List<ServiceError>) -> Unit,
) {
    tracer.print(enviroment, jsonResponse)
    val response: DeleteResponse = try {
        json.decodeFromString<DeleteResponse>(jsonResponse)
    } catch (e: Exception) {
        api.close()
        throw e
    }
    if (response.errors.isEmpty() && response.data != null) {
        api.close()
        success(response.data)
    } else {
        // failure may receive an empty list when the reply has neither errors nor data.
        api.close()
        failure(response.errors)
    }
}
