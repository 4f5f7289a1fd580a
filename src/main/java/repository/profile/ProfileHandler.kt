/*
 * Decodes a profile response, closes the given client, and passes the user profile to success or
 * the errors to failure.
 */
package repository.profile

import io.ktor.client.HttpClient
import kotlinx.serialization.decodeFromString
import unnamed.ProfileResponse
import unnamed.ServiceError
import unnamed.UserProfile

internal suspend fun ProfileRepository.handleProfile(
    jsonResponse: String,
    api: HttpClient,
    success: (userProfile: UserProfile) -> Unit,
    failure: (error: List<ServiceError>) -> Unit
) {
    val data = json.decodeFromString<ProfileResponse>(jsonResponse)

    // An empty errors list alone selects success, and the client is closed before either callback
    // runs.
    if (data.errors.isEmpty()) {
        api.close()
        success(data.data)
    } else {
        api.close()
        failure(data.errors)
    }
}
