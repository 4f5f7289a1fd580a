package repository.mydiscount

import unnamed.CreateUserClifreResponse
import io.ktor.client.HttpClient
import unnamed.JsonCodec
import unnamed.ServiceError
import unnamed.UserClifre

/**
 * Nothing is traced here; the client is closed on both paths before the callback.
 */
internal suspend fun MyDiscountRepository.createUserClifreCallback(jsonResponse: String,
        api: HttpClient,
        success: (UserClifre) -> Unit,
        failure: (List<ServiceError>) -> Unit
) {
    val createUserClifreResponse = JsonCodec.decode(CreateUserClifreResponse::class.java,json.module(), json, jsonResponse) as CreateUserClifreResponse
    if (createUserClifreResponse.errors.isEmpty() && createUserClifreResponse.data != null) {
        // Success
        api.close()
        success(createUserClifreResponse.data!!)
    } else {
        // Failure
        api.close()
        // This list can be empty if data alone is missing.
        failure(createUserClifreResponse.errors)

    }
}
