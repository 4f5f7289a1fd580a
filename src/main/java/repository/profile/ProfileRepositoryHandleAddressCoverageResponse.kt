/*
 * Decodes an address-coverage JSON reply into success, a synthetic not-found error or the
 * service's own errors, closing the HTTP client before the one callback that runs.
 */
package repository.profile

import kotlinx.serialization.decodeFromString
import unnamed.AddressCoverageResponse
import unnamed.AddressCoverageResult
import io.ktor.client.HttpClient
import unnamed.ServiceError

internal fun ProfileRepository.handleAddressCoverageResponse(
  jsonResponse: String,
  api: HttpClient,
  success: (coverage: AddressCoverageResponse) -> Unit,
  failure: (errors: List<ServiceError>) -> Unit
) {

  println("::Respo:: $jsonResponse")
  val response = json.decodeFromString<AddressCoverageResult>(jsonResponse)

  val hasErrors = response.errors.isNotEmpty()
  // Success needs both an empty error list and a coverage code other than SIN_COBERTURA; when the
  // service sends errors, they win over the coverage code.
  if (!hasErrors && response.coverage.code != "SIN_COBERTURA") {
    api.close()
    success(response.coverage)
  } else if (!hasErrors) {
    // An address without coverage is reported as a single "404" error
    api.close()
    // The coverage code becomes the second argument, so failure gets one entry such as
    // ServiceError("404", "SIN_COBERTURA").
    failure(List(1) { ServiceError("404", response.coverage.code) })
  } else {
    api.close()
    failure(response.errors)
  }
}
