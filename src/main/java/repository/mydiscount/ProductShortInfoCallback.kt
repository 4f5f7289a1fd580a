/*
 * Decodes a product short-info reply into a list of ProductShortInfo for success, or its errors
 * for failure, closing the HTTP client on every path.
 */
package repository.mydiscount

import io.ktor.client.HttpClient
import unnamed.ProductShortInfo
import unnamed.ProductShortInfoResponse
import unnamed.ServiceError

internal suspend fun MyDiscountRepository.getProductShortInfoCallback(
        jsonResponse: String,
        api: HttpClient,
        success: (List<ProductShortInfo>) -> Unit,
        failure: (List<ServiceError>) -> Unit
) {
    // A decoding exception closes the client first and is then rethrown to the caller.
    val productShortInfoResponse = try {
        json.decodeFromString<ProductShortInfoResponse>(jsonResponse)
    } catch (e: Exception) {
        api.close()
        throw e
    }
    if (productShortInfoResponse.errors.isEmpty() && productShortInfoResponse.data != null) {
        // Success
        api.close()
        success(productShortInfoResponse.data!!)
    } else {
        // Failure
        api.close()
        failure(productShortInfoResponse.errors)

    }
}
