/*
 * Turns an address-update reply into the one updated address: it traces the raw JSON, decodes the
 * address list, closes the HTTP client and reports either the errors or the entry matching the
 * request.
 */
package repository.profile

import kotlinx.serialization.decodeFromString
import unnamed.Address
import unnamed.AddressResponse
import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.ServiceError
import unnamed.UpdateAddressRequest

private fun ProfileRepository.handleUpdateAddressResponse(
  environment: Environment,
  jsonResponse: String,
  api: HttpClient,
  success: (address: Address) -> Unit,
  failure: (error: List<ServiceError>) -> Unit,
  updateAddressRequest: UpdateAddressRequest
) {
  tracer.print(environment, jsonResponse)

  val response = json.decodeFromString<AddressResponse>(jsonResponse)

  val hasErrors = response.errors.isNotEmpty()
  // An empty address list fails even without errors, and then failure receives an empty list.
  if (hasErrors || response.addresses.isEmpty()) {
    api.close()
    failure(response.errors)
  } else {
    api.close()
    success(
      updateAddressRequest.address.let { requestAddress ->
        response.addresses.filter { it.id == requestAddress.id }.first()
      }
    )
  }
}
