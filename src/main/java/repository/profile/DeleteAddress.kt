/*
 * Decodes a delete-address reply, closes the HTTP client on every branch, then reports the boolean
 * result or the errors through exactly one callback.
 */
package repository.profile

import io.ktor.client.HttpClient
import kotlinx.serialization.decodeFromString
import unnamed.DeleteAddressResponse
import unnamed.ServiceError

internal suspend fun ProfileRepository.deleteAddress(
    jsonResponse: String,
    api: HttpClient,
    success: (Boolean) -> Unit,
    failure: (List<ServiceError>) -> Unit,
) {
    val response = json.decodeFromString<DeleteAddressResponse>(jsonResponse)
    // Server errors win over the flag; a false flag with no errors becomes one generic error.
    if (response.errors.isEmpty()) {
        if (response.deleteAddress) {
            api.close()
            success(response.deleteAddress)
        } else {
            api.close()
            failure(getGenericError(Exception("No se eliminó la dirección")))
        }
    } else {
        api.close()
        failure(response.errors)
    }
}
