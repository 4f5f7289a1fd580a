/*
 * Decodes a commercial-policy change reply and closes the client. It then passes either the policy
 * result or the error list to the matching callback, tracing the raw reply first.
 */
package repository.profile

import unnamed.CommercialPolicyResponse
import unnamed.CommercialPolicyResult
import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.ServiceError

internal suspend fun ProfileRepository.handleChangeCommertialPolicyResponse(environment: Environment,
                                                                           jsonResponse: String,
                                                                           api: HttpClient,
                                                                           success: (CommercialPolicyResult) -> Unit,
                                                                           failure: (List<ServiceError>) -> Unit) {
    tracer.print(environment, jsonResponse)

    val commercialPolicyDto = json.decodeFromString<CommercialPolicyResponse>(jsonResponse)
    // For example, errors holding one entry with data present still calls failure, because both
    // conditions are required.
    if (commercialPolicyDto.errors.isEmpty() && commercialPolicyDto.data != null) {
        api.close()
        // api is already closed when success runs.
        success(commercialPolicyDto.data)
    } else {
        api.close()
        failure(commercialPolicyDto.errors)
    }
}
