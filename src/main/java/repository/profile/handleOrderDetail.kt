/*
 * Decodes an order detail reply and closes the HTTP client. It calls success with the OrderDetail
 * when there are no errors and data is present, and otherwise calls failure with the reply's
 * errors.
 */
package repository.profile

import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.OrderDetail
import unnamed.OrderDetailResponse
import unnamed.ServiceError

internal fun ProfileRepository.handleOrderDetail(
    environment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (OrderDetail) -> Unit,
    failure: (List<ServiceError>) -> Unit
)
{
    tracer.print(environment, jsonResponse)
    // Malformed JSON throws here, before the client is closed or any callback runs.
    val orderDetailResponse: OrderDetailResponse = json.decodeFromString<OrderDetailResponse>(jsonResponse)

    if (orderDetailResponse.errors.isEmpty() && orderDetailResponse.data != null) {
        api.close()
        success(orderDetailResponse.data)

    } else {
        api.close()
        failure(orderDetailResponse.errors)
    }
}
