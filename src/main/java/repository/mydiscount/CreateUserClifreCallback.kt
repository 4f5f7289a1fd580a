/*
 * Decodes a UserClifre creation reply, closes the HTTP client and reports through success or
 * failure; unlike the traced callbacks it takes no environment and logs nothing.
 */
package repository.mydiscount

import unnamed.CreateUserClifreResponse
import io.ktor.client.HttpClient
import unnamed.ServiceError
import unnamed.UserClifre

internal suspend fun MyDiscountRepository.createUserClifreCallback(jsonResponse: String,
        api: HttpClient,
        success: (UserClifre) -> Unit,
        failure: (List<ServiceError>) -> Unit
) {
    val createUserClifreResponse = json.decodeFromString<CreateUserClifreResponse>(jsonResponse)
    // Null data with no errors still yields failure, with an empty list.
    if (createUserClifreResponse.errors.isEmpty() && createUserClifreResponse.data != null) {
        // Success
        api.close()
        success(createUserClifreResponse.data!!)
    } else {
        // Failure
        api.close()
        failure(createUserClifreResponse.errors)

    }
}
