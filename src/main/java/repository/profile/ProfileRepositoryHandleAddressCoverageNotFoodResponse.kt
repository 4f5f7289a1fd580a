/*
 * Decodes an address-coverage JSON reply, closes the HTTP client, then hands either the decoded
 * error list to failure or the coverage to success, so one callback runs per call.
 */
package repository.profile

import kotlinx.serialization.decodeFromString
import unnamed.AddressCoverageResponse
import unnamed.AddressCoverageResult
import io.ktor.client.HttpClient
import unnamed.ServiceError

internal fun ProfileRepository.handleAddressCoverageNotFoodResponse(
  jsonResponse: String,
  api: HttpClient,
  success: (coverage: AddressCoverageResponse) -> Unit,
  failure: (errors: List<ServiceError>) -> Unit
) {

  println("::Respo:: $jsonResponse")
  val response = json.decodeFromString<AddressCoverageResult>(jsonResponse)

  val hasErrors = response.errors.isNotEmpty()
  if (hasErrors) {
    // The client is closed before either callback runs, so callbacks must not reuse api.
    api.close()
    failure(response.errors)
  } else {
    api.close()
    success(response.coverage)
  }
}
