/*
 * Parses the channel-id association reply as an order form, closes the client and reports either
 * the order form or the errors, after first tracing the raw reply with the environment.
 */
package repository.profile

import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.OrderFormResponse
import unnamed.OrderFormResult
import unnamed.ServiceError

internal suspend fun ProfileRepository.handleAsociateChannelIdResponse(environment: Environment,
                                                                      jsonResponse: String,
                                                                      api: HttpClient,
                                                                      success: (OrderFormResult) -> Unit,
                                                                      failure: (List<ServiceError>) -> Unit) {

    tracer.print(environment, jsonResponse)

    val orderFormDto = json.decodeFromString<OrderFormResponse>(jsonResponse)
    // Both checks must hold, so a reply with no errors but null data still takes the failure path
    // with an empty list.
    if (orderFormDto.errors.isEmpty() && orderFormDto.data != null) {
        api.close()
        success(orderFormDto.data)
    } else {
        api.close()
        failure(orderFormDto.errors)
    }
}
