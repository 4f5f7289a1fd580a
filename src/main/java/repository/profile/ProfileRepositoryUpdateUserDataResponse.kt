/*
 * Traces and decodes a user-data update reply, closes the HTTP client and passes either the errors
 * or the updated user profile to exactly one callback.
 */
package repository.profile

import kotlinx.serialization.decodeFromString
import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.ServiceError
import unnamed.UserDataResponse
import unnamed.UserProfile

private fun ProfileRepository.handleUpdateUserDataResponse(
  environment: Environment,
  jsonResponse: String,
  api: HttpClient,
  success: (userProfile: UserProfile) -> Unit,
  failure: (error: List<ServiceError>) -> Unit
) {
  tracer.print(environment, jsonResponse)

  val response = json.decodeFromString<UserDataResponse>(jsonResponse)

  val hasErrors = response.errors.isNotEmpty()
  // Only a non-empty error list selects failure; the user field is not checked before success.
  if (hasErrors) {
    api.close()
    failure(response.errors)
  } else {
    api.close()
    success(response.user)
  }
}
