/*
 * Decodes a guest-address creation reply and closes the client. It then hands the created address
 * result or the error list to the callbacks, after tracing the raw reply.
 */
package repository.profile

import unnamed.Environment
import unnamed.GuestAddressResponse
import unnamed.GuestAddressResult
import io.ktor.client.HttpClient
import unnamed.ServiceError

internal suspend fun ProfileRepository.handleCreateGuestAddressResponse(environment: Environment,
                                                                       jsonResponse: String,
                                                                       api: HttpClient,
                                                                       success: (GuestAddressResult) -> Unit,
                                                                       failure: (List<ServiceError>) -> Unit) {
    tracer.print(environment, jsonResponse)

    val guestAddressDto = json.decodeFromString<GuestAddressResponse>(jsonResponse)
    // Success needs both conditions, and the client is closed on either branch before its
    // callback, so api is already closed whichever callback runs.
    if (guestAddressDto.errors.isEmpty() && guestAddressDto.data != null) {
        api.close()
        success(guestAddressDto.data)
    } else {
        api.close()
        failure(guestAddressDto.errors)
    }
}
