/*
 * Decodes an orders response, closes the given client, and passes the page to success or the
 * errors to failure.
 */
package repository.profile

import io.ktor.client.HttpClient
import kotlinx.serialization.decodeFromString
import unnamed.Environment
import unnamed.OrdersPage
import unnamed.OrdersResponse
import unnamed.ServiceError

internal suspend fun ProfileRepository.handleOrders(
    enviroment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (ordersPage: OrdersPage) -> Unit,
    failure: (error: List<ServiceError>) -> Unit
) {
    tracer.print(enviroment, jsonResponse)
    // If decoding fails, the client is closed and the exception is rethrown, so the caller gets it
    // instead of a failure callback.
    val data = try {
        json.decodeFromString<OrdersResponse>(jsonResponse)
    } catch (e: Throwable) {
        api.close()
        throw e
    }
    // If errors is empty but data is null, failure receives an empty list.
    if (data.errors.isEmpty() && data.data != null) {
        api.close()
        success(data.data)
    } else {
        api.close()
        failure(data.errors)
    }
}
