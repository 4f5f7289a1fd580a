/*
 * Traces and decodes a guest-address update reply, closes the HTTP client, then calls failure with
 * the errors or success with the single returned guest address.
 */
package repository.profile

import kotlinx.serialization.decodeFromString
import unnamed.Environment
import unnamed.GuestAddress
import unnamed.GuestAddressResponse
import io.ktor.client.HttpClient
import unnamed.ServiceError

private fun ProfileRepository.handleUpdateGuestAddressResponse(
  environment: Environment,
  jsonResponse: String,
  api: HttpClient,
  success: (address: GuestAddress) -> Unit,
  failure: (error: List<ServiceError>) -> Unit
) {
  tracer.print(environment, jsonResponse)

  val response = json.decodeFromString<GuestAddressResponse>(jsonResponse)

  val hasErrors = response.errors.isNotEmpty()
  // A null address counts as failure even with no errors, so failure may receive an empty list.
  if (hasErrors || response.address == null) {
    api.close()
    failure(response.errors)
  } else {
    api.close()
    success(response.address)
  }
}
