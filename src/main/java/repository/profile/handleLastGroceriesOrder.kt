/*
 * Decodes the last groceries order reply into an OrderDetail for the success callback after
 * tracing the raw JSON. The HTTP client is closed on both branches before calling back.
 */
package repository.profile

import java.util.ArrayList
import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.OrderDetail
import unnamed.OrderDetailResponse
import unnamed.ServiceError

internal fun ProfileRepository.handleLastGroceriesOrder(
    environment: Environment,
    jsonResponse: String,
    api: HttpClient,
    success: (OrderDetail) -> Unit,
    failure: (List<ServiceError>) -> Unit
)
{
    tracer.print(environment, jsonResponse)
    val ordersResponse: OrderDetailResponse = json.decodeFromString<OrderDetailResponse>(jsonResponse)

    if (ordersResponse.errors.isEmpty() &&
        ordersResponse.data != null
    ) {
        api.close()
        success(ordersResponse.data)

    } else {
        api.close()
        // Failure gets an empty list even when the reply listed errors.
        failure(
            ArrayList()
        )
    }


}
