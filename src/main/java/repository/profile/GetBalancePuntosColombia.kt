/*
 * Uses the same flow and the same BalanceProfileResponse shape as the profile balance call: print,
 * decode, close the client, then report the balance or the errors.
 */
package repository.profile

import io.ktor.client.HttpClient
import kotlinx.serialization.decodeFromString
import unnamed.BalanceProfileResponse
import unnamed.BalanceResponse
import unnamed.Environment
import unnamed.ServiceError

internal suspend fun ProfileRepository.getBalancePuntosColombia(
    environment: Environment,
    jsonResponse: String,
    api : HttpClient,
    success: (BalanceResponse) -> Unit,
    failure: (List<ServiceError>) -> Unit,
) {
    // tracer gets the raw payload before decoding, so a reply that fails to decode is still
    // printed.
    tracer.print(environment, jsonResponse)
    val response = json.decodeFromString<BalanceProfileResponse>(jsonResponse)
    if (response.errors.isEmpty() && response.balance != null) {
        api.close()
        success(response.balance)
    } else {
        api.close()
        failure(response.errors)
    }
}
