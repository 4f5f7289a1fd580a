/*
 * Prints and decodes a balance reply as BalanceProfileResponse, closes the client, and passes the
 * balance or the errors to exactly one callback.
 */
package repository.profile

import io.ktor.client.HttpClient
import kotlinx.serialization.decodeFromString
import unnamed.BalanceProfileResponse
import unnamed.BalanceResponse
import unnamed.Environment
import unnamed.ServiceError

internal suspend fun ProfileRepository.getBalanceProfilePuntosColombia(
    environment: Environment,
    jsonResponse: String,
    api : HttpClient,
    success: (BalanceResponse) -> Unit,
    failure: (List<ServiceError>) -> Unit,
) {
    tracer.print(environment, jsonResponse)
    val response = json.decodeFromString<BalanceProfileResponse>(jsonResponse)
    // Success needs no errors and a non-null balance; otherwise failure runs even when the error
    // list is empty.
    if (response.errors.isEmpty() && response.balance != null) {
        api.close()
        success(response.balance)
    } else {
        api.close()
        failure(response.errors)
    }
}
