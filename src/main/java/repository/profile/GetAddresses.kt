/*
 * Prints and decodes an address-list reply, closes the client, then hands the list to success or
 * the errors to failure.
 */
package repository.profile

import io.ktor.client.HttpClient
import kotlinx.serialization.decodeFromString
import unnamed.AddressList
import unnamed.AddressesResponse
import unnamed.Environment
import unnamed.ServiceError

internal suspend fun ProfileRepository.getAddresses(
    enviroment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (AddressList) -> Unit,
    failure: (List<ServiceError>) -> Unit
) {
    tracer.print(enviroment, jsonResponse)
    val response = json.decodeFromString<AddressesResponse>(jsonResponse)
    // Both checks are needed: a missing address with no errors still goes to failure, carrying an
    // empty list.
    if (response.errors.isEmpty() && response.address != null) {
        api.close()
        success(response.address)
    } else {
        api.close()
        failure(response.errors)
    }
}
