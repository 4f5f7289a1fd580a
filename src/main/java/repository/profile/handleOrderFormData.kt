/*
 * Decodes an order form reply into an AssociationResult. The raw HttpResponse is only printed, and
 * the decision rests on the JSON text. The HTTP client is closed before success or failure is
 * called.
 */
package repository.profile

import unnamed.AssociationResult
import io.ktor.client.HttpClient
import io.ktor.client.statement.HttpResponse
import unnamed.OrderFormResponse
import unnamed.ServiceError

internal fun ProfileRepository.handleOrderFormData(
    apiresponse: HttpResponse,
    jsonResponse: String,
    api: HttpClient,
    success: (AssociationResult) -> Unit,
    failure: (List<ServiceError>) -> Unit
)
{
    val response = apiresponse

    print(response)

    val orderFormResponse: OrderFormResponse = json.decodeFromString<OrderFormResponse>(jsonResponse)

    // Success needs both no errors and non-null data. Otherwise failure gets the errors list,
    // which is empty when only data is missing.
    if (orderFormResponse.errors.isEmpty() && orderFormResponse.data != null) {
        api.close()
        success(orderFormResponse.data)

    } else {
        api.close()
        failure(orderFormResponse.errors)
    }
}
