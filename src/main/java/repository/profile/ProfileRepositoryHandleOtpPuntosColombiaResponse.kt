/*
 * Logs an OTP validation reply through the tracer for the given environment, decodes it, closes
 * the HTTP client and gives either the OTP or the error list to exactly one callback.
 */
package repository.profile

import kotlinx.serialization.decodeFromString
import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.OtpResponse
import unnamed.OtpValidationResponse
import unnamed.ServiceError

internal fun ProfileRepository.handleOtpPuntosColombiaResponse(
  environment: Environment,
  jsonResponse: String,
  api: HttpClient,
  success: (otp: OtpResponse) -> Unit,
  failure: (errors: List<ServiceError>) -> Unit
) {

  tracer.print(environment, jsonResponse)
  val response = json.decodeFromString<OtpValidationResponse>(jsonResponse)

  val hasErrors = response.errors.isNotEmpty()
  // A missing OTP also fails, so failure gets an empty list when the reply has neither errors nor
  // an OTP.
  if (hasErrors || response.otp == null) {
    api.close()
    failure(response.errors)
  } else {
    api.close()
    success(response.otp)
  }
}
